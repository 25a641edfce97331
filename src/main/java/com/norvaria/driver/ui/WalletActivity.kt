/*
 * Shows the wallet balance: the view model's amount detail is observed, its balance is printed
 * with two decimals, its detail rows fill a list and withdrawal is enabled from 30 upward. Each
 * emission updates all three. The help button only shows a fixed explanation dialog.
 */
package com.norvaria.driver.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.AmountDetailModel
import com.norvaria.driver.ui.adapter.AmountDetailAdapter
import com.norvaria.driver.viewmodel.WalletViewModel

import kotlinx.android.synthetic.main.activity_wallet.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import java.util.Locale

class WalletActivity : AppCompatActivity(), ToolbarManager{

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }
    /**
     * Stays null until the first emission, so the adapter and its empty view are set up only once.
     */
    private var adapter: AmountDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        initToolbar(this, "余额")
        initView()
    }

    private fun initView() {
        viewModel.amountDetail.observe(this, Observer<AmountDetailModel> {
            val balance = if (it != null && it.balance != null) it.balance
            else 0.0
            val moneyText = String.format(Locale.US, "%.2f",balance)
            tv_balance.text = moneyText
            if (adapter == null){
                // A missing model or list gives an empty list, which shows the no-data view.
                val details = it?.balanceDetail?: ArrayList()
                adapter = AmountDetailAdapter(details)
                adapter?.setEmptyView(R.layout.view_no_data, rv_list)
                adapter?.bindToRecyclerView(rv_list)
            }else{
                adapter?.setNewData(it?.balanceDetail)
            }

            // 满30提现
            if (moneyText.toDouble() >= 30){
                btn_withdraw_deposit.isEnabled = true
                // Rebinding on every emission replaces the earlier listener, so the latest
                // formatted balance is sent.
                btn_withdraw_deposit.onClick {
                    // Passes the rounded text, not the raw balance, as the withdrawal ceiling. The
                    // request code is 0.
                    startActivityForResult<WithdrawActivity>(0, "max_limit" to moneyText)
                }
            } else {
                btn_withdraw_deposit.isEnabled = false
            }
        })
        // 提现说明
        btn_help.onClick {
            alert {
                title = "提现说明"
                message = "1.每天仅可提交1次提现申请;\n2.每次提现金额不低于30元。"
                positiveButton("知道啦"){

                }
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.amountDetail
    }
}
