/*
 * Robolectric tests of the sign-in screen, each run against the Backend object, whose state the
 * tests read and change directly under its lock. The helpers build on one another: open makes a
 * fresh LoginActivity, requestCode asks for an SMS code, and logInWithSms sends the code the
 * Backend recorded. Each step ends with waitUntil on something visible, because the answers arrive
 * asynchronously. The last three tests drive BrowserActivity and its "android" JavaScript bridge,
 * for the sign-up page and the page bridge.
 */
package com.norvaria.driver

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import com.norvaria.driver.network.AndroidInterface
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.ui.widget.StateDialog
import com.norvaria.driver.util.getDriveConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginTest : AppTest() {

    // DriverApp.preferences outlives the test's Application (a lazy in a companion): start each test signed out.
    @Before
    fun signedOut() = DriverApp.preferences.clear()

    /**
     * setup() takes the activity through create, start and resume, and each call gives a new
     * instance with its own views.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.button(id: Int) = findViewById<Button>(id)

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Asks for a code and waits for the server's answer (the button counting down, or a toast). */
    private fun LoginActivity.requestCode(phone: String) {
        type(R.id.iet_phone, phone)
        // Clearing the toasts first means the wait below counts only a toast caused by this click.
        ShadowToast.reset()
        button(R.id.btn_code).performClick()
        // The wait ends on either answer: the button turning disabled while it counts down, or a
        // toast when the request is refused.
        waitUntil { !button(R.id.btn_code).isEnabled || ShadowToast.shownToastCount() > 0 }
    }

    /** Logs in with the code the server sent, and waits until the auth state has been acted on. */
    private fun LoginActivity.logInWithSms(phone: String) {
        requestCode(phone)
        // The code exists only after requestCode has asked for one; the !! fails the test if the
        // Backend recorded none for this phone.
        type(R.id.iet_code, Backend.smsCode(phone)!!)
        button(R.id.btn_login).performClick()
        // The wait ends on finishing, on a started activity, or on an alert dialog; a
        // ProgressDialog is excluded so the loading spinner shown during the call does not end it
        // early.
        waitUntil { isFinishing || shadowOf(this).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog } }
    }

    @Test
    fun smsLoginOfApprovedDriverGoesOn() {
        // Logging out first makes getMyInfo start null, so the wait below shows that this login
        // signed into chat again.
        JMessageClient.logout()
        val login = open()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.group_code).visibility) // one-tap login unavailable: the SMS path
        login.logInWithSms("13800000001")

        assertEquals(DriveActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("1001", DriverApp.preferences.getString("user_id"))
        // The secret key must equal the one the Backend holds for driver 1001, read under the same
        // lock as every other access to Backend state.
        assertEquals(synchronized(Backend) { Backend.state.driver("1001")!!.secretKey }, DriverApp.preferences.getString("secret_key"))
        assertEquals("13800000001", DriverApp.preferences.getString("phone_num"))
        // The driver type of the server's record ends up in the drive config, and 0 is returned
        // only if nothing was stored.
        assertEquals(4, DriverApp.instance.getDriveConfig().getInt("driver_type", 0))
        assertTrue(DriverApp.login)
        assertEquals("1001", JPushInterface.getAlias())
        // Chat sign-in finishes after the screen has moved on, so the nickname is read only once
        // the profile is there.
        waitUntil { JMessageClient.getMyInfo() != null }
        assertEquals("王师傅", JMessageClient.getMyInfo().nickname)
    }

    @Test
    fun underReviewAlertsAndUnregisteredOpensSignUp() {
        var login = open()
        login.logInWithSms("13800000004")
        // Phone ...04 is under review, so the login ends on an alert, the screen stays open and
        // nothing is saved.
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您提交的司机认证信息正在审核中,请耐心等待结果.", shadowOf(alert).message)
        assertFalse(login.isFinishing)
        assertNull(DriverApp.preferences.getString("user_id"))

        // A new screen is needed because the first one is still showing its alert.
        login = open()
        login.logInWithSms("13800000005")
        val intent = shadowOf(login).nextStartedActivity
        // Phone ...05 has no approved record, so the sign-up page opens with that driver's user id
        // instead of a login.
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        assertEquals("http://service.example:8081/auth/Authentication.html", intent.getStringExtra("url"))
        assertEquals("1005", intent.getStringExtra("user_id"))
        assertFalse(login.isFinishing)
        assertNull(DriverApp.preferences.getString("user_id"))
    }

    @Test
    fun codeButtonCountsDownAndTheDailyLimitIsShown() {
        // With a limit of 1, the second request below goes over the limit.
        synchronized(Backend) { Backend.state.smsDailyLimit = 1 }
        val login = open()
        val code = login.button(R.id.btn_code)
        login.requestCode("13800000001")
        assertFalse(code.isEnabled)
        // Idling the main looper runs the countdown's delayed steps. The pattern accepts two
        // neighbouring values so the check does not depend on exactly when the first tick fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(code.text.matches(Regex("5[67]s")))
        // Sixty more seconds take the countdown past its end: the button is enabled again and
        // shows its label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(code.isEnabled)
        assertEquals("获取验证码", code.text)

        // This is the second request of the day against a limit of 1, so it is refused with a
        // toast and no countdown starts.
        login.requestCode("13800000001")
        assertEquals("您的短信发送数量超限，请明日再尝试！", ShadowToast.getTextOfLatestToast())
        assertTrue(code.isEnabled)
    }

    @Test
    fun wrongPhoneOrCodeIsRefused() {
        val login = open()
        val loginButton = login.button(R.id.btn_login)
        // An empty phone number and one starting with 12 are each refused with their own toast.
        for ((phone, message) in listOf("" to "手机号不能为空", "12800000001" to "请输入正确的手机号码")) {
            login.requestCode(phone)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The login button follows the phone field: a 10-digit number leaves it disabled and 11
        // digits enable it.
        login.type(R.id.iet_phone, "1380000000")
        assertFalse(loginButton.isEnabled)
        login.type(R.id.iet_phone, "13800000001")
        assertTrue(loginButton.isEnabled)
        login.type(R.id.iet_code, "12345")
        loginButton.performClick()
        // The five-digit code is refused at once; the check below must wait because its refusal
        // comes from the server.
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast())

        login.requestCode("13800000001")
        val sent = Backend.smsCode("13800000001")!!
        // Whatever code was sent, this picks a six-digit code that differs from it, so the server
        // must reject it.
        login.type(R.id.iet_code, if (sent == "000000") "000001" else "000000")
        ShadowToast.reset()
        loginButton.performClick()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("登录失败,请稍候重试", ShadowToast.getTextOfLatestToast())
        // A rejected code starts no activity.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val login = open()
        val text = login.findViewById<TextView>(R.id.tv_agreement)
        // The spans are sorted by where they start so the URLs come out in reading order. Each
        // click starts a browser, and nextStartedActivity removes it, so the next click reads its
        // own intent.
        val urls = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }.map {
            it.onClick(text)
            shadowOf(login).nextStartedActivity.getStringExtra("url")
        }
        assertEquals(listOf("individualprivacy", "anti-cheating", "Agreement", "serviceAgreement").map { "http://service.example:8081/help/$it.html" }, urls)
    }

    /**
     * user_id defaults to null, so the page can also be opened for a driver who is not yet known.
     */
    private fun browser(url: String, userId: String? = null) = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent(DriverApp.instance, BrowserActivity::class.java).putExtra("url", url).putExtra("user_id", userId)).setup().get()

    @Test
    fun signUpPageUploadsTheDriversDetails() {
        val page = browser("http://service.example:8081/auth/Authentication.html", "1005")
        // The sign-up page hides the toolbar.
        assertEquals(View.GONE, page.findViewById<View>(R.id.view_toolbar).visibility)
        // The bridge is the object the page reaches under the name "android".
        val android = shadowOf(page.webView()).getJavascriptInterface("android") as AndroidInterface
        assertEquals("1005", android.getid())

        // The detail address is sent with surrounding spaces and the marital status as text; the
        // assertions below show them stored trimmed and as the code "0".
        android.uploadAuthInfo("4", "陈明", "110101199001011234", "大众", "朗逸", "白色", "京A12345", "5", "LSVAB1234", "1.6",
            "北京市朝阳区", " 建国路1号 ", "未婚", "本科", "陈红", "13900000001", "北京市海淀区", "中关村2号", "北京市", "北京市", "朝阳区", "1", "")
        // The StateDialog appears once the upload has been answered, so the Backend record is read
        // only after that.
        waitUntil { page.supportFragmentManager.fragments.any { it is StateDialog } }
        synchronized(Backend) {
            val d = Backend.state.driver("1005")!!
            // authStaus 0 and authtype 4 come from the first argument "4" of the upload.
            assertEquals(listOf("北京市", "北京市", "朝阳区", 0, 4), listOf(d.province, d.city, d.area, d.authStaus, d.authtype))
            assertEquals(listOf("陈明", "京A12345", "0", "建国路1号", "中关村2号"),
                listOf("reallyName", "carNum", "driverMaritalStatus", "detailAddress", "detailContactAddress").map { d.auth[it] })
        }
        val dialog = page.supportFragmentManager.fragments.first { it is StateDialog } as StateDialog
        // Tapping the dialog's button, then running the posted work on the main looper, closes the
        // page.
        dialog.requireView().findViewById<View>(R.id.btn_know).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun bridgeAnswersThePageAndCloses() {
        logIn("1001")
        val page = browser("http://portal.example:8081/help/helpCenter.html")
        val web = shadowOf(page.webView())
        val android = web.getJavascriptInterface("android") as AndroidInterface

        android.getInfo()
        // The bridge answers by evaluating a call to the page's getInfo, with a JSON string that
        // holds the logged-in user id and empty address and phone type.
        assertEquals("""getInfo("{\"user_id\":\"1001\",\"address\":\"\",\"phone_type\":\"\"}")""", web.lastEvaluatedJavascript)
        android.getUserInfo()
        assertTrue(web.lastEvaluatedJavascript.startsWith("getUserInfo(") && web.lastEvaluatedJavascript.contains("""\"lpid\":\"1001\""""))
        // The vehicle query answers later through callJs, with data that includes the first car
        // brand in the Backend's state.
        android.getVehicleInfo("k")
        waitUntil { web.lastEvaluatedJavascript.startsWith("callJs(") }
        assertTrue(web.lastEvaluatedJavascript.contains(synchronized(Backend) { Backend.state.carBrands[0].asJsonObject["name"].asString }))

        // The bridge's back call closes the page.
        android.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
