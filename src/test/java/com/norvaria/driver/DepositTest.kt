/*
 * Tests the deposit screen and the WeChat pay entry screen. A driver's deposit details are written
 * straight into the backend state, and amounts there are in cents. The screen is opened, then its
 * balance, hint, fund list and recharge button are checked. The PayResult callbacks live on a
 * singleton that outlives each test, so they are cleared after every test. weChatAnswers builds a
 * pay answer intent and feeds it to WXPayEntryActivity, to check how that screen routes each
 * answer.
 */
package com.norvaria.driver

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.EnsureDetail
import com.norvaria.driver.manager.PayResult
import com.norvaria.driver.ui.DepositActivity
import com.norvaria.driver.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DepositTest : AppTest() {

    private fun RecyclerView.funds(): List<String> {
        // A fixed measure and layout give every row a view holder, so the find call below does not
        // return null. The 2000 px height fits the rows these tests use.
        measure(0, 0); layout(0, 0, 480, 2000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_fund).text.toString() }
    }

    private fun deposits(driverId: String, vararg details: EnsureDetail) = synchronized(Backend) {
        // The driver's details are cleared first, so only the given ones count; this needs the
        // driver to exist, or the !! throws.
        Backend.state.driver(driverId)!!.ensureDetails.apply { clear(); addAll(details) }
    }

    @After
    fun forgetPayResult() {
        // Both callbacks are cleared, so a lambda that holds one test's state cannot fire in the
        // next test.
        PayResult.instance.onSuccess = null
        PayResult.instance.onFailure = null
    }

    /** What WeChat sends back after a payment. Only tests build it: in the app the billing answer stays unpaid. */
    private fun weChatAnswers(errCode: Int): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The SDK's sender starts the target activity through the application, so the shadow
        // application records the intent.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG
            // The PayResp, with the given error code, is written into the bundle the SDK carries.
            bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        })
        // Extras holding the WeChat message token and platform id are added to the recorded intent
        // before it is returned.
        return shadowOf(app).nextStartedActivity
            .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
            .putExtra(ConstantsAPI.Token.WX_TOKEN_PLATFORMID_KEY, ConstantsAPI.Token.WX_TOKEN_PLATFORMID_VALUE)
    }

    @Test
    fun owedDepositIsRechargedByWechat() {
        // Driver 1003, with driver type 2.
        logIn("1003", 2)
        // The detail amounts are in cents: 50000 shows as +500.00 and 2005 as -20.05.
        deposits("1003", EnsureDetail("2024-05-01 12:00:00", "充值", 50000.0), EnsureDetail("2024-05-06 12:00:00", "违规扣除", 2005.0))
        var paid = false
        PayResult.instance.onSuccess = { paid = true }
        val deposit = fromHome(R.id.tv_deposit, DepositActivity::class.java)
        // The balance shown is 20.05, the 2005 cents owed, and the hint is the owed one.
        waitUntil { deposit.text(R.id.tv_balance) == "20.05" }
        assertEquals("需缴纳保证金(元)", deposit.text(R.id.ll_hint))
        val list = deposit.findViewById<RecyclerView>(R.id.rv_list)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf("+500.00", "-20.05"), list.funds())

        val button = deposit.findViewById<Button>(R.id.btn_recharge)
        // The recharge button is enabled only while a sum is owed.
        assertTrue(button.isEnabled)
        button.performClick()
        // The click creates a pay order on the backend.
        waitUntil { Backend.state.wxOrders.isNotEmpty() }
        // The pay order is for the cents owed; no WeChat app here, so the SDK answers unpaid and no success comes.
        assertEquals(listOf("1003" to 2005), Backend.state.wxOrders.map { it.driverId to it.totalFee })
        shadowOf(Looper.getMainLooper()).idle()
        // No success callback came, because nothing here sent a paid answer.
        assertFalse(paid)
    }

    @Test
    fun remainingDepositCannotBeRecharged() {
        logIn()
        // The balance is 60000 − 5000 = 55000 cents, shown as 550.00 remaining.
        deposits("1001", EnsureDetail("2024-05-01 12:00:00", "充值", 60000.0), EnsureDetail("2024-05-06 12:00:00", "违规扣除", 5000.0))
        // Built directly rather than through fromHome, so no home screen is opened.
        val deposit = Robolectric.buildActivity(DepositActivity::class.java).setup().get()
        waitUntil { deposit.text(R.id.tv_balance) == "550.00" }
        assertEquals("剩余保证金(元)", deposit.text(R.id.ll_hint))
        // The button is disabled when nothing is owed.
        assertFalse(deposit.findViewById<Button>(R.id.btn_recharge).isEnabled)
    }

    @Test
    fun payResultScreenHandsTheAnswerToPayResult() {
        val answers = mutableListOf<String>()
        PayResult.instance.onSuccess = { answers += "paid" }
        PayResult.instance.onFailure = { answers += "failed" }

        // The screen finishes as soon as it has handled the answer.
        val ok = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswers(BaseResp.ErrCode.ERR_OK)).setup().get()
        assertTrue(ok.isFinishing)
        // A user-cancel code goes to the failure callback.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)).setup()
        // An intent that does not come from WeChat is no answer.
        val other = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()
        assertTrue(other.isFinishing)
        // The answer from the plain intent added nothing: exactly one "paid", then one "failed".
        assertEquals(listOf("paid", "failed"), answers)
    }
}
