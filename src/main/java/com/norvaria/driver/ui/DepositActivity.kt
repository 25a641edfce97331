/*
 * Shows the driver's deposit balance and its detail list, and lets a driver who owes a deposit
 * start a payment through payByWechat. In onCreate two view-model queries are observed. The
 * balance result sets the amount, the hint and the recharge button through bindRechargeEvent. The
 * detail result builds a new list adapter each time it arrives.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.R
import com.norvaria.driver.manager.PayManager
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.DepositDetailModel
import com.norvaria.driver.model.PayAmountModel
import com.norvaria.driver.ui.adapter.DepositDetailAdapter
import com.norvaria.driver.viewmodel.DepositViewModel
import org.jetbrains.anko.sdk27.coroutines.onClick

class DepositActivity : AppCompatActivity(), ToolbarManager, PayManager {
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    private val viewModel by lazy { ViewModelProviders.of(this).get(DepositViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        initToolbar(this, "保证金")
        //保证金余额
        viewModel.queryPayAmount().observe(this, Observer<PayAmountModel> {
            // A null model or null amount leaves the previous text and button state unchanged.
            if (it != null && it.ensureAmount != null) {
                val ensureAmount = it.ensureAmount!!
                // A positive value is an amount still owed: 5000 shows as 50.00 under the
                // amount-due hint and enables the button. Zero or below is shown as a remaining
                // balance by absolute value, so -3000 shows 30.00 with the button disabled.
                if (ensureAmount > 0) {
                    val money = String.format("%.2f", ensureAmount / 100)
                    findViewById<TextView>(R.id.tv_balance).text = money
                    findViewById<TextView>(R.id.ll_hint).text = "需缴纳保证金(元)"
                    bindRechargeEvent(true, money)
                } else {
                    val money = String.format("%.2f", Math.abs(ensureAmount / 100))
                    findViewById<TextView>(R.id.tv_balance).text = money
                    findViewById<TextView>(R.id.ll_hint).text = "剩余保证金(元)"
                    bindRechargeEvent(false, money)
                }
            }
        })
        //保证金明细
        viewModel.queryDepositDetail().observe(this, Observer<DepositDetailModel> {
            val adapter = DepositDetailAdapter(it?.ensureDetails)
            adapter.setEmptyView(R.layout.view_no_data, findViewById<RecyclerView>(R.id.rv_list))
            adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_list))
        })
    }

    private fun bindRechargeEvent(isButtonEnable: Boolean, money: String) {
        val button = findViewById<Button>(R.id.btn_recharge)
        button.isEnabled = isButtonEnable
        button.onClick {
            // Converts the displayed string back to the unit the view model reported and rounds
            // away float error, so "50.00" becomes 5000 and is passed as the string "5000".
            payByWechat(Math.round(money.toFloat() * 100).toString(), null)
        }
    }
}
