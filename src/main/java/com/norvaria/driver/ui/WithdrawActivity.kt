/*
 * Runs the balance withdrawal screen. The balance comes in as a string intent extra and caps the
 * amount the user can enter. The view model's bound-card query fills bankCardList and shows the
 * first card, or offers a link to add one. The submit button is enabled only while the amount is
 * above 0 and no more than the balance. Submitting sends the card at selectedPosition with the
 * typed amount, and other code can change that card through setSelectedCard or clearBankCard.
 */
package com.norvaria.driver.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.MyBankCardModel
import com.norvaria.driver.ui.widget.MyBankListDialog
import com.norvaria.driver.util.CashierInputFilter
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.WithdrawViewModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class WithdrawActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.view_toolbar) }

    private val viewModel by lazy { ViewModelProviders.of(this).get(WithdrawViewModel::class.java) }

    /**
     * Set only when the query returns at least one card. The submit handler reads it at
     * selectedPosition, and a null value makes it ask the user to add a card.
     */
    private var bankCardList: List<MyBankCardModel.BankCard>? = null
    private var isSelectedCard = false
    /**
     * Starts at 0 to match the first card shown when the list arrives, so submitting without
     * picking a card uses that card.
     */
    var selectedPosition = 0

    companion object {
        /**
         * Intent extra key for the balance string, which is shown in tv_money and parsed as the
         * upper bound on the amount.
         */
        const val MAX_LIMIT = "max_limit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        initToolbar(this, "余额提现")

        val maxLimit = intent.getStringExtra(MAX_LIMIT)

        find<TextView>(R.id.tv_money).text = "当前余额$maxLimit" + "元，"

        find<TextView>(R.id.tv_all).onClick { find<EditText>(R.id.et_money).setText(maxLimit) }

        viewModel.apply {

            // A null or empty result disables submit and turns the card label into a link to
            // BankCardActivity. Otherwise the first card becomes the shown and default card.
            queryBindBankCards().observe(this@WithdrawActivity, Observer { it ->

                if (it == null || it.isEmpty()) {
                    isSelectedCard = false
                    find<TextView>(R.id.tv_card).text = "添加银行卡"
                    find<TextView>(R.id.tv_card).onClick { startActivity<BankCardActivity>() }
                    find<Button>(R.id.btn_submit).isEnabled = false
                } else {
                    bankCardList = it
                    isSelectedCard = true
                    // Keeps the last four characters. For example, "6222001234" has lastIndex 9,
                    // so substring(6) gives "1234".
                    val lastFour = it[0].cardNum.substring(it[0].cardNum.lastIndex - 3)
                    find<TextView>(R.id.tv_card).text = it[0].openBank + "($lastFour)"

                    find<TextView>(R.id.tv_card).onClick { MyBankListDialog.newInstance().show(supportFragmentManager, "") }

                    // Recomputed here because the user may type an amount before the card list
                    // arrives, and the text listener alone would leave submit enabled without
                    // cards.
                    find<Button>(R.id.btn_submit).isEnabled =
                            find<EditText>(R.id.et_money).text.isNotEmpty() &&
                                    find<EditText>(R.id.et_money).text.toString().toDouble() > 0 &&
                                    find<EditText>(R.id.et_money).text.toString().toDouble() <= maxLimit!!.toDouble()
                }
            })
        }

        find<EditText>(R.id.et_money).textChangedListener {

            afterTextChanged {

                if (it.toString().isNotEmpty()) {

                    val amount = it.toString().toDouble()

                    // With a balance of "100", typing "100" enables submit, while "0" or "100.5"
                    // disables it.
                    find<Button>(R.id.btn_submit).isEnabled = amount > 0 && amount <= maxLimit!!.toDouble()

                } else {
                    find<Button>(R.id.btn_submit).isEnabled = false
                }

            }
        }

        find<EditText>(R.id.et_money).filters = arrayOf(CashierInputFilter())

        find<Button>(R.id.btn_submit).onClick {

            if (bankCardList != null) {

                val selectedCard = bankCardList!![selectedPosition]

                submit(selectedCard.openUser!!, selectedCard.cardNum, selectedCard.openBank!!, find<EditText>(R.id.et_money).text.toString())

            } else {
                myToast("请添加银行卡")
            }
        }

    }

    private fun submit(name: String, num: String, bank: String, money: String) {

        viewModel.submit(name, num, bank, money)
                .observe(this, Observer {

                    // Code "120" shows the once-per-day limit toast and "00" shows the success
                    // dialog. Every other code, including a null result, falls through and shows
                    // returnMSG if it is present.
                    when (it?.returnCode) {
                        "120" -> {
                            myToast("每天仅可提交1次提现申请")
                            return@Observer
                        }

                        "00" -> {
                            (alert("申请提现成功,处理时间为1-3个工作日,请耐心等待。") {
                                positiveButton(android.R.string.ok) {
                                }
                            }.show() as AlertDialog).setOnDismissListener {
                                // The result and finish wait until the dialog is dismissed, so the
                                // caller receives RESULT_OK only after the user closes it.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            return@Observer
                        }

                    }

                    it?.returnMSG
                            ?.let {
                                myToast(it)
                            }
                })

    }

    fun clearBankCard() {
        // Until the card query emits again, submit shows the add-card toast and setSelectedCard
        // does nothing.
        bankCardList = null
    }

    // Shows the chosen card as its bank name followed by the last four digits.
    fun setSelectedCard(position: Int) {
        bankCardList?.let {
            selectedPosition = position
            val lastFour = it[position].cardNum.substring(it[position].cardNum.lastIndex - 3)
            find<TextView>(R.id.tv_card).text = it[position].openBank + "($lastFour)"
        }
    }

}
