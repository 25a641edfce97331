/*
 * Tests of logout when the server no longer accepts the stored key, and of how NormalCallback
 * sorts answer codes. The first test takes the app online (tracking, the order service, chat) and
 * opens a page. It then changes the driver's key in the Backend, so the next request from the app
 * is refused, and checks that every piece of state and service is torn down. The second test feeds
 * wrapped answers straight into a callback and records which of its methods is called.
 */
package com.norvaria.driver

import android.app.Application
import android.content.Intent
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.ui.SecurityActivity
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.getDriveConfig
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

class SessionTest : AppTest() {

    private val app: Application get() = DriverApp.instance

    /**
     * The test waits for a screen-off receiver to be registered after going online, and for it to
     * be gone after logout.
     */
    private val screenOff get() = shadowOf(app).hasReceiverForIntent(Intent(Intent.ACTION_SCREEN_OFF))

    @Test
    fun anExpiredSessionLogsOutEverywhere() {
        logIn("1001")
        // A stored pattern makes the clearing of the config visible.
        app.getConfig().edit().putString("pattern_lock", "abc").apply()
        JMessageClient.register("1001", "CHAT_PASSWORD_PLACEHOLDER", null, null)
        // Chat is registered and signed in so the logout must clear getMyInfo.
        JMessageClient.login("1001", "CHAT_PASSWORD_PLACEHOLDER", null)
        // Online, as DriveActivity.enableOrderService leaves it: tracking and the order service.
        TrackManager.init(app, "1001")
        TrackManager.startGather()
        app.startService(Intent(app, ReceiveOrderService::class.java))
        waitUntil { screenOff && JMessageClient.getMyInfo() != null }
        val page = Robolectric.buildActivity(BrowserActivity::class.java, Intent(app, BrowserActivity::class.java).putExtra("url", "http://portal.example:8081/help/helpCenter.html")).setup().get()
        // Earlier starts are cleared so the next started activity below is the one caused by
        // logout.
        shadowOf(app).clearNextStartedActivities()

        // The driver logged in on another phone: the key this one holds is no longer the server's.
        synchronized(Backend) { Backend.state.driver("1001")!!.secretKey = "key-of-another-phone" }
        // The security screen makes a request with the old key, and its refusal starts the logout.
        val security = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        waitUntil { security.isFinishing }

        assertTrue(page.isFinishing)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK, as a start from outside an
        // activity needs.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(DriverApp.preferences.getString("user_id"))
        assertFalse(DriverApp.login)
        assertTrue(app.getConfig().all.isEmpty() && app.getDriveConfig().all.isEmpty())
        assertEquals(ReceiveOrderService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitUntil { !screenOff }
        assertNull(JMessageClient.getMyInfo())
    }

    /** NormalCallback's reading of the wrapped answer: "00"/"0" succeed, "02"/"403" log out, any other code or HTTP status fails. */
    @Test
    fun normalCallbackSortsTheAnswerCodes() {
        logIn("1001")
        val results = mutableListOf<String>()
        val callback = object : NormalCallback<String> {
            override fun onSuccess(data: String?) { results += "ok $data" }
            override fun onFailure(code: String?, message: String?) { results += "fail $code $message" }
        }
        // Each answer is an HTTP success carrying the code, the message "m" plus the code and the
        // data "d" plus the code.
        fun answer(code: String) = callback.onResponse(null, Response.success(BaseCallModel(code, "m$code", "d$code")))
        listOf("00", "0", "01", "050").forEach { answer(it) }
        // A non-success HTTP answer is sent too; it must end in onFailure.
        callback.onResponse(null, Response.error<BaseCallModel<String>>("".toResponseBody(), okhttp3.Response.Builder()
            .code(500).message("err").protocol(Protocol.HTTP_1_1).request(Request.Builder().url("http://api.example/").build()).build()))
        assertEquals(listOf("ok d00", "ok d0", "fail 01 m01", "fail 050 m050"), results.take(4))
        // The failure for the HTTP error carries the code and text checked here, not the HTTP
        // status.
        assertTrue(results[4].startsWith("fail 400 response error"))
        assertEquals(5, results.size)
        // None of these codes logs out.
        assertTrue(DriverApp.login)

        // Code 403 logs out and opens login without calling either callback method, so the result
        // count stays at 5.
        answer("403")
        assertFalse(DriverApp.login)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(5, results.size)
    }
}
