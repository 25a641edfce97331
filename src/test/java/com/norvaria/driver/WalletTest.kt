package com.norvaria.driver

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.norvaria.driver.ui.BankCardActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.WalletActivity
import com.norvaria.driver.ui.WithdrawActivity
import com.norvaria.driver.ui.widget.MyBankListDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class WalletTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Types [s] key by key, so the field's filters and watchers see each edit. */
    private fun EditText.type(s: String) = s.forEach { text.append(it.toString()); waitUntil { true } }

    private fun withdraw(limit: String) =
        Robolectric.buildActivity(WithdrawActivity::class.java, Intent().putExtra(WithdrawActivity.MAX_LIMIT, limit)).setup().get()

    private fun driver(id: String) = Backend.state.driver(id)!!

    @Test
    fun walletFromDrawerShowsBalanceAndOpensWithdraw() {
        logIn()
        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        drive.click(R.id.tv_wallet)
        val started = shadowOf(drive).nextStartedActivity
        assertEquals(WalletActivity::class.java.name, started.component!!.className)

        val wallet = Robolectric.buildActivity(WalletActivity::class.java, started).setup().get()
        waitUntil { wallet.text(R.id.tv_balance) == "128.50" }
        val list = wallet.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(3, list.adapter!!.itemCount)

        wallet.click(R.id.btn_help)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("提现说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        wallet.click(R.id.btn_withdraw_deposit)
        waitUntil { shadowOf(wallet).peekNextStartedActivityForResult() != null }
        val forResult = shadowOf(wallet).nextStartedActivityForResult
        assertEquals(WithdrawActivity::class.java.name, forResult.intent.component!!.className)
        assertEquals("128.50", forResult.intent.getStringExtra(WithdrawActivity.MAX_LIMIT))

        synchronized(Backend) { driver("1001").balance = 28.5 }
        shadowOf(wallet).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        waitUntil { wallet.text(R.id.tv_balance) == "28.50" }
    }

    @Test
    fun walletBelowThirtyShowsEmptyListAndNoWithdraw() {
        logIn("1003", 2)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        waitUntil { wallet.text(R.id.tv_balance) == "12.00" }
        assertFalse(wallet.findViewById<Button>(R.id.btn_withdraw_deposit).isEnabled)
        val list = wallet.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(0, (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun withdrawToFirstCardThenBack() {
        logIn()
        val w = withdraw("128.50")
        waitUntil { w.text(R.id.tv_card) == "招商银行(5678)" }
        assertEquals("当前余额128.50元，", w.text(R.id.tv_money))
        w.findViewById<EditText>(R.id.et_money).type("100")
        assertTrue(w.findViewById<Button>(R.id.btn_submit).isEnabled)
        w.click(R.id.btn_submit)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(28.5, driver("1001").balance, 0.001)
        assertEquals("提现至招商银行", driver("1001").details[0].source)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { w.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
    }

    @Test
    fun withdrawWithoutCardOffersAdding() {
        logIn()
        synchronized(Backend) { driver("1001").cards.clear() }
        val w = withdraw("128.50")
        waitUntil { w.text(R.id.tv_card) == "添加银行卡" }
        assertFalse(w.findViewById<Button>(R.id.btn_submit).isEnabled)
        w.click(R.id.tv_card)
        waitUntil { shadowOf(w).peekNextStartedActivity() != null }
        assertEquals(BankCardActivity::class.java.name, shadowOf(w).nextStartedActivity.component!!.className)
    }
}
