/*
 * Drives the settings area of the driver app under Robolectric. It covers the settings screen, the
 * cache figure and how it is cleared, the version line, the links to other screens, logout, the
 * profile editor, the about screen and the coupon screen. Each test builds the activities it needs
 * and acts through view clicks. It then checks views, toasts, started intents and the state held
 * by the in-process Backend. The private helpers follow one pattern: click a view, then wait for
 * the dialog or started activity it causes before reading it.
 */
package com.norvaria.driver

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.AboutUsActivity
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.CouponActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.ui.SecurityActivity
import com.norvaria.driver.ui.SettingsActivity
import com.norvaria.driver.ui.UserInfoActivity
import com.norvaria.driver.util.CacheUtil
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.getDriveConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingsTest : AppTest() {

    /**
     * Clicks the view with the given id in this activity and returns performClick's result, which
     * is true when a click listener ran.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * setup() takes the activity through create, start and resume, so its views are filled before
     * the test reads them.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Waits until an alert dialog exists and then presses its positive button, since the dialog
     * may appear only after a background step.
     */
    private fun confirm() {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /**
     * Returns the intent the click started. Peeking waits without consuming it;
     * nextStartedActivity then takes it off the queue, so a later call sees the next one.
     */
    private fun opened(from: Activity, id: Int): Intent {
        from.click(id)
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun cacheSizeShownAndClearedAfterConfirmation() {
        val app = DriverApp.instance
        // One 2048-byte file sits in a nested folder of the internal cache: 2048 / 1024 = 2, shown
        // as "2.00KB".
        File(app.cacheDir, "img/a.jpg").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2048))
        val s = settings()
        assertEquals("2.00KB", s.text(R.id.tv_cache_size))

        s.click(R.id.btn_clear_cache)
        // After clearing, the cache directory itself must remain but hold no entries, and the size
        // text must drop to "0B".
        confirm()
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
        assertEquals("0B", s.text(R.id.tv_cache_size))
        assertTrue(app.cacheDir.exists())
        assertEquals(0, app.cacheDir.listFiles()!!.size)
    }

    @Test
    fun cacheSizesAddUpEveryFileAndPickTheUnit() {
        val app = DriverApp.instance
        // Sizes below 1024 bytes stay in bytes, so 1000 gives "1000B".
        File(app.cacheDir, "a").writeBytes(ByteArray(1000))
        assertEquals("1000B", CacheUtil.getTotalCacheSize(app))
        // A file in a subfolder is counted too: 1000 + 24 = 1024 bytes, exactly one kilobyte.
        File(app.cacheDir, "d/e").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(24))
        assertEquals("1.00KB", CacheUtil.getTotalCacheSize(app))
        // The external cache is added to the internal one. 1,048,576 + 524,288 − 1,024 = 1,571,840
        // bytes, plus the 1,024 already there, gives 1,572,864 = 1.5 × 1,048,576, shown as
        // "1.50MB".
        File(app.externalCacheDir, "big").writeBytes(ByteArray(1024 * 1024 + 512 * 1024 - 1024))
        assertEquals("1.50MB", CacheUtil.getTotalCacheSize(app))
    }

    @Test
    fun versionAndLinks() {
        val s = settings()
        assertEquals("当前为最新版本 V1.0.0.1", s.text(R.id.tv_version))
        // Pressing the upgrade button leaves the version line as it was.
        s.click(R.id.btn_upgrade_version)
        assertEquals("当前为最新版本 V1.0.0.1", s.text(R.id.tv_version))

        assertEquals(UserInfoActivity::class.java.name, opened(s, R.id.tv_user).component!!.className)
        assertEquals(SecurityActivity::class.java.name, opened(s, R.id.tv_safe).component!!.className)
        // The agreement link opens the in-app browser and passes its page as the "url" extra.
        val agreement = opened(s, R.id.tv_agreement)
        assertEquals(BrowserActivity::class.java.name, agreement.component!!.className)
        assertEquals("http://driver.example:8081/help/individualprivacy.html", agreement.getStringExtra("url"))
        assertEquals(AboutUsActivity::class.java.name, opened(s, R.id.tv_about).component!!.className)
    }

    @Test
    fun logOutAfterConfirmationClearsTheSessionAndStopsEverything() {
        logIn()
        val app = DriverApp.instance
        // Stores a pattern lock that logout must remove.
        app.getConfig().edit().putString("pattern_lock", "abc").apply()
        var imLoggedIn = false
        // The registration result is ignored, so an account that is already registered still logs
        // in; only a login answer of code 0 counts as signed in.
        JMessageClient.register("1001", "1001", null, object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) {
                JMessageClient.login("1001", "1001", object : BasicCallback() {
                    override fun gotResult(code: Int, msg: String?) { imLoggedIn = code == 0 }
                })
            }
        })
        waitUntil { imLoggedIn }
        // Starts location gathering. The shadow location manager's listener list shows that
        // updates were requested, and later that logout removed them.
        TrackManager.init(app, "1001")
        TrackManager.startGather()
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        waitUntil { lm.requestLocationUpdateListeners.isNotEmpty() }
        app.startService(Intent(app, ReceiveOrderService::class.java))

        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        // Settings is built from the intent that DriveActivity really started, so both screens
        // exist when logout runs and both must finish.
        val s = Robolectric.buildActivity(SettingsActivity::class.java, opened(drive, R.id.tv_setting)).setup().get()
        s.click(R.id.tv_logout)
        confirm()

        assertTrue(drive.isFinishing)
        assertTrue(s.isFinishing)
        val next = shadowOf(s).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The bitwise test checks FLAG_ACTIVITY_CLEAR_TOP alone, whatever other flags are set.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // The session preferences, both config stores, the order service, location updates and the
        // IM session must all be cleared.
        assertNull(DriverApp.preferences.getString("user_id"))
        assertFalse(DriverApp.login)
        assertFalse(app.getConfig().contains("pattern_lock"))
        assertFalse(app.getDriveConfig().contains("driver_type"))
        assertEquals(ReceiveOrderService::class.java.name, shadowOf(s).nextStoppedService.component!!.className)
        waitUntil { lm.requestLocationUpdateListeners.isEmpty() }
        assertNull(JMessageClient.getMyInfo())
    }

    @Test
    fun profileShownFromTheServerEditedAndSaved() {
        logIn()
        val p = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // The profile arrives from the server after the screen opens, so the test waits for the
        // name before reading the other fields.
        waitUntil { p.text(R.id.et_name) == "王师傅" }
        assertEquals("38", p.text(R.id.et_age))
        assertTrue(p.findViewById<RadioButton>(R.id.rb_male).isChecked)
        assertEquals("京B12345 黄色 桑塔纳", p.text(R.id.tv_car))

        // The trailing space is typed on purpose: the saved name is expected without it.
        p.findViewById<EditText>(R.id.et_name).setText("王建国 ")
        p.findViewById<EditText>(R.id.et_age).setText("39")
        p.click(R.id.rb_female)
        p.click(R.id.btn_save)
        waitUntil { p.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val d = Backend.state.driver("1001")!!
        // Fields left unedited, such as the avatar url, go back to the server unchanged, and the
        // avatar is also kept in local config.
        assertEquals(listOf("王建国", "39", "女", "http://oss.example/mrtx.png"), listOf(d.name, d.age, d.sex, d.headImgUrl))
        assertEquals("http://oss.example/mrtx.png", DriverApp.instance.getConfig().getString("user_avatar", null))
    }

    @Test
    fun profileOfAnEndedSessionSaysNetworkError() {
        logIn()
        // A changed secret key on the server makes the app's stored session fail. Backend is
        // locked while its state changes.
        synchronized(Backend) { Backend.state.driver("1001")!!.secretKey = "other" }
        val p = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(DriverApp.instance.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        // The failed load leaves the name field empty.
        assertEquals("", p.text(R.id.et_name))
    }

    @Test
    fun aboutShowsLogoVersionAndOpensTheSite() {
        val a = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(a.findViewById<ImageView>(R.id.iv_logo).drawable != null)
        // The about screen shows a shorter version text than the settings screen does.
        assertEquals("V1.0.0", a.text(R.id.tv_version))
        val site = opened(a, R.id.btn_url)
        assertEquals(BrowserActivity::class.java.name, site.component!!.className)
        assertEquals("http://www.company.example/", site.getStringExtra("url"))
    }

    @Test
    fun couponsOpen() {
        // The coupon screen only needs to open without finishing and show its toolbar.
        val c = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        assertFalse(c.isFinishing)
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.view_toolbar).visibility)
    }
}
