/*
 * Tests the wallet flow: the balance and history on the wallet screen, the withdrawal form with
 * its amount rules and server answers, the bank-card chooser dialog, and the add-card screen.
 * Robolectric runs the main looper only when told to, so the helpers idle it after clicks and
 * after each typed character. Text typed one key at a time passes through the fields' filters and
 * watchers as a user's would. Server-side changes are made on Backend.state under the Backend lock
 * before the app asks again.
 */
package com.norvaria.driver

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Card
import com.chad.library.adapter.base.BaseQuickAdapter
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
import java.util.Locale

class WalletTest : AppTest() {

    /**
     * Runs every task now queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.submitEnabled() = findViewById<Button>(R.id.btn_submit).isEnabled

    /** Types [s] key by key at the end of the field, so its filters and watchers see each edit. */
    private fun EditText.type(s: String) = s.forEach { text.append(it.toString()); idle() }

    /**
     * Clears the field and lets the watchers react before typing the new text.
     */
    private fun EditText.retype(s: String) { text.clear(); idle(); type(s) }

    /**
     * Opens the withdrawal form with the given string as its upper limit, the same way the wallet
     * passes the balance.
     */
    private fun withdraw(limit: String) =
        Robolectric.buildActivity(WithdrawActivity::class.java, Intent().putExtra(WithdrawActivity.MAX_LIMIT, limit)).setup().get()

    private fun driver(id: String) = Backend.state.driver(id)!!

    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Measures and lays out the list in a 480 by 2000 pixel area, so view holders exist for the
     * rows asked for. It fails if row i was not laid out.
     */
    private fun RecyclerView.row(i: Int): View { measure(0, 0); layout(0, 0, 480, 2000); return findViewHolderForAdapterPosition(i)!!.itemView }

    @Test
    fun walletFromDrawerShowsBalanceAndOpensWithdraw() {
        logIn()
        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        drive.click(R.id.tv_wallet)
        val started = shadowOf(drive).nextStartedActivity
        assertEquals(WalletActivity::class.java.name, started.component!!.className)

        val wallet = Robolectric.buildActivity(WalletActivity::class.java, started).setup().get()
        // The balance of 128.50 comes from the server after the screen opens.
        waitUntil { wallet.text(R.id.tv_balance) == "128.50" }
        val list = wallet.findViewById<RecyclerView>(R.id.rv_list)
        // Row 2 of the three items is a withdrawal, shown with a minus sign and two decimals.
        assertEquals("-50.00", list.row(2).findViewById<TextView>(R.id.tv_fund).text.toString())
        assertEquals(3, list.adapter!!.itemCount)

        wallet.click(R.id.btn_help)
        assertEquals("提现说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        wallet.click(R.id.btn_withdraw_deposit)
        // The withdrawal form is started for a result, with the current balance text as its limit.
        val forResult = shadowOf(wallet).nextStartedActivityForResult
        assertEquals(WithdrawActivity::class.java.name, forResult.intent.component!!.className)
        assertEquals("128.50", forResult.intent.getStringExtra(WithdrawActivity.MAX_LIMIT))

        // Coming back asks the server again.
        synchronized(Backend) { driver("1001").balance = 28.5 }
        // A RESULT_OK coming back makes the wallet fetch the balance again, so the 28.5 set on the
        // server appears as "28.50".
        shadowOf(wallet).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        waitUntil { wallet.text(R.id.tv_balance) == "28.50" }
    }

    @Test
    fun walletBelowThirtyShowsEmptyListAndNoWithdraw() {
        // Logs in driver 1003 with type 2.
        logIn("1003", 2)
        synchronized(Backend) { driver("1003").balance = 29.99 }
        // A device whose numbers take a decimal comma
        val locale = Locale.getDefault()
        // German formatting uses a decimal comma, yet the balance must still show with a point.
        Locale.setDefault(Locale.GERMANY)
        val wallet = try {
            Robolectric.buildActivity(WalletActivity::class.java).setup().get().also { w -> waitUntil { w.text(R.id.tv_balance) == "29.99" } }
        } finally {
            // The old locale is restored even when the wait fails, so later tests are not
            // affected.
            Locale.setDefault(locale)
        }
        // 29.99 is below 30, so withdrawing is turned off.
        assertFalse(wallet.findViewById<Button>(R.id.btn_withdraw_deposit).isEnabled)
        val list = wallet.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue((list.adapter as BaseQuickAdapter<*, *>).data.isEmpty())
        // The data list is empty, but the adapter still shows one row, which is not a data row.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun withdrawToFirstCardThenBack() {
        logIn()
        val w = withdraw("128.50")
        // The first card is named by its bank and the last four digits of its number.
        waitUntil { w.text(R.id.tv_card) == "招商银行(5678)" }
        assertEquals("当前余额128.50元，", w.text(R.id.tv_money))
        w.findViewById<EditText>(R.id.et_money).type("100")
        assertTrue(w.submitEnabled())
        w.click(R.id.btn_submit)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // 128.50 − 100 leaves 28.50 on the server, and the newest detail names the card's bank.
        assertEquals(28.5, driver("1001").balance, 0.001)
        assertEquals("提现至招商银行", driver("1001").details[0].source)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the success dialog finishes the form with RESULT_OK, which makes the wallet
        // reload.
        assertTrue(w.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
    }

    @Test
    fun withdrawAmountRulesAndServerAnswers() {
        logIn()
        val w = withdraw("128.50")
        waitUntil { w.text(R.id.tv_card).isNotEmpty() }
        val money = w.findViewById<EditText>(R.id.et_money)
        // Money only, two decimals at most.
        money.type("12.345")
        // The third decimal is refused as it is typed, so "12.345" stays "12.34".
        assertEquals("12.34", money.text.toString())
        money.retype("a.5")
        // The letter is refused, and a point typed into the then-empty field is dropped, so "a.5"
        // leaves "5".
        assertEquals("5", money.text.toString())
        // 0 < amount <= limit.
        money.retype("0")
        assertFalse(w.submitEnabled())
        money.retype("128.51")
        assertFalse(w.submitEnabled())
        w.click(R.id.tv_all)
        // The "all" control fills in the exact limit, which is allowed because the limit itself
        // counts.
        assertEquals("128.50", money.text.toString())
        assertTrue(w.submitEnabled())

        // The server's answers: its own message, then once a day.
        synchronized(Backend) { driver("1001").balance = 100.0 }
        // The server now holds 100, less than the 128.50 asked for, and the server's own message
        // is shown.
        w.click(R.id.btn_submit)
        waitUntil { lastToast() == "可提现余额不足" }
        // Marks today as used. The next answer is the once-a-day message, even though the balance
        // is still short.
        synchronized(Backend) { driver("1001").withdrawDays += backend.day(System.currentTimeMillis()) }
        w.click(R.id.btn_submit)
        waitUntil { lastToast() == "每天仅可提交1次提现申请" }
        assertFalse(w.isFinishing)
        // Neither failed request finished the form or changed the balance.
        assertEquals(100.0, driver("1001").balance, 0.001)
    }

    @Test
    fun withdrawWithoutCardOffersAdding() {
        logIn()
        // With no cards, the card line offers to add one and submitting stays off.
        synchronized(Backend) { driver("1001").cards.clear() }
        val w = withdraw("128.50")
        waitUntil { w.text(R.id.tv_card) == "添加银行卡" }
        assertFalse(w.submitEnabled())
        w.click(R.id.tv_card)
        assertEquals(BankCardActivity::class.java.name, shadowOf(w).nextStartedActivity.component!!.className)
    }

    @Test
    fun cardListChoosesAddsAndDeletes() {
        logIn()
        synchronized(Backend) {
            // Adds two cards after the seeded one, so the chooser lists three.
            driver("1001").cards += Card("802", "中国工商银行", "王建国", "6222021234567890123", "1", "2024-05-02 12:00:00", "1001")
            driver("1001").cards += Card("803", "中国建设银行", "王建国", "6217001122334455", "1", "2024-05-03 12:00:00", "1001")
        }
        val w = withdraw("128.50")
        waitUntil { w.text(R.id.tv_card) == "招商银行(5678)" }
        fun open(): MyBankListDialog {
            w.click(R.id.tv_card)
            return w.supportFragmentManager.fragments.filterIsInstance<MyBankListDialog>().single()
        }
        fun MyBankListDialog.list() = requireView().findViewById<RecyclerView>(R.id.rv_bank_list)

        // Choose the second card: the withdrawal goes to it.
        var dialog = open()
        // Row 1 is the second card, shown by its bank and last four digits "0123".
        assertEquals("中国工商银行(0123)", dialog.list().row(1).findViewById<TextView>(R.id.tv_bank_name).text.toString())
        dialog.list().row(1).performClick()
        idle()
        assertEquals("中国工商银行(0123)", w.text(R.id.tv_card))
        // Choosing a card closes the chooser.
        assertTrue(w.supportFragmentManager.fragments.none { it is MyBankListDialog })

        // Add one: the card screen opens.
        open().requireView().findViewById<View>(R.id.add_bank).performClick()
        idle()
        assertEquals(BankCardActivity::class.java.name, shadowOf(w).nextStartedActivity.component!!.className)

        // Manage: delete every card, one after another.
        dialog = open()
        dialog.requireView().findViewById<TextView>(R.id.tv_manage).performClick()
        idle()
        // In manage mode the toggle's label changes and each row gets a delete button.
        assertEquals("完成", dialog.requireView().findViewById<TextView>(R.id.tv_manage).text.toString())
        // Each pass deletes row 0. After pass n the list holds 2 − n cards: 2, then 1, then 0.
        repeat(3) { n ->
            dialog.list().row(0).findViewById<View>(R.id.btn_delete).performClick()
            waitUntil { dialog.adapter!!.data.size == 2 - n }
        }
        assertTrue(driver("1001").cards.isEmpty())
        // With every card gone, the form falls back to offering a new card.
        assertEquals("添加银行卡", w.text(R.id.tv_card))
        assertFalse(w.submitEnabled())
    }

    @Test
    fun addBankCardGroupsLooksUpAndSaves() {
        logIn()
        val add = Robolectric.buildActivity(BankCardActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.et_name).setText("王建国")
        val card = add.findViewById<EditText>(R.id.et_card)
        card.type("6222021234567890123")
        // The nineteen digits are grouped in fours as they are typed: 4+4+4+4+3.
        assertEquals("6222 0212 3456 7890 123", card.text.toString())
        // The bank is looked up from the number after typing.
        waitUntil { add.text(R.id.tv_bank) == "中国工商银行" }
        add.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        add.click(R.id.btn_add)
        waitUntil { add.isFinishing }
        val saved = driver("1001").cards.last()
        // The number is saved without the spaces shown in the field.
        assertEquals(listOf("中国工商银行", "王建国", "6222021234567890123"), listOf(saved.openBank, saved.openUser, saved.cardNum))
    }

    @Test
    fun bankCardChecksFailureAndScan() {
        logIn()
        // Uses the same number as the card about to be entered, so adding it is refused.
        synchronized(Backend) { driver("1001").cards += Card("802", "中国工商银行", "王建国", "6222021234567890123", "1", "", "1001") }
        val add = Robolectric.buildActivity(BankCardActivity::class.java).setup().get()
        val name = add.findViewById<EditText>(R.id.et_name)
        val card = add.findViewById<EditText>(R.id.et_card)
        val phone = add.findViewById<EditText>(R.id.et_phone)
        // Clicks save and returns the newest toast, which may be an older one if save showed none.
        fun save(): String? { add.click(R.id.btn_add); return lastToast() }

        name.setText("王a")
        // The checks are tried in order: a name with a Latin letter, then a missing number, then a
        // phone number starting with 12.
        assertEquals("姓名有误", save())
        name.setText("王建国")
        assertEquals("请输入银行卡号", save())
        card.setText("6222021234567890123")
        waitUntil { add.text(R.id.tv_bank) == "中国工商银行" }
        phone.setText("12800000001")
        assertEquals("手机号有误", save())
        phone.setText("13800000001")
        save()
        waitUntil { lastToast() == "添加失败" }
        // An unknown number clears the bank name, and saving reports it as unrecognised.
        card.setText("9999888877776666555")
        waitUntil { add.text(R.id.tv_bank).isEmpty() }
        assertEquals("不能识别的银行卡号,请重试或更换其他银行卡号", save())

        // Scanning: the camera is asked for a bank card, the recognition fails, and what was typed stays.
        add.click(R.id.btn_scan)
        val camera = shadowOf(add).nextStartedActivityForResult
        assertEquals("bankCard", camera.intent.getStringExtra("contentType"))
        // RESULT_OK with no data makes recognition fail, and the typed number stays, still
        // grouped.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("9999 8888 7777 6666 555", card.text.toString())
        // A cancelled camera took no picture: nothing is recognised, so no failure is told.
        ShadowToast.reset()
        add.click(R.id.btn_scan)
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(null, lastToast())
        assertFalse(add.isFinishing)
        // Only the two cards present before the screen opened remain, so nothing new was saved.
        assertEquals(2, driver("1001").cards.size)
    }
}
