/*
 * Tests the home screen against the backend replacement: the profile, links to other screens, GPS
 * and network warnings, the location permission flow, message alerts, and the work status button.
 * The top-level helpers are shared with the other test classes. They reset the app's process-wide
 * holders, put the device at a point, let requests come back, and tap past the click guard. Each
 * test here starts with freshProcess, then logs a driver in and sets a location before it launches
 * DriveActivity. Every launched controller is torn down after the test.
 */
package com.norvaria.driver

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.norvaria.driver.service.PlayerMusicService
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.CouponActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.MapFragment
import com.norvaria.driver.ui.MessageActivity
import com.norvaria.driver.ui.OrderActivity
import com.norvaria.driver.ui.SettingsActivity
import com.norvaria.driver.ui.UserInfoActivity
import com.norvaria.driver.ui.WalletActivity
import com.norvaria.driver.ui.WorkbenchFragment
import com.norvaria.driver.ui.widget.MyRouteDialog
import com.norvaria.driver.manager.LocationManager as Locator
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.GpsLiveData
import com.norvaria.driver.util.NetworkLiveData
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.viewmodel.data.RunningStateData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper's clock on by [seconds] (timers, countdowns, polls). */
fun idle(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

/**
 * A new process for each test: the app's process-wide holders (running state, track client, location, GPS and network
 * watches) outlive a test in Robolectric's class loader. Sounds play for half a second.
 */
fun freshProcess() {
    // With the running state cleared, loaded() waits for this test's own state.
    RunningStateData.value = null
    // These private static fields are set to null by reflection; if a field name is not found,
    // getDeclaredField throws.
    listOf("trackClient", "trackParam", "terminalId", "trackReceiver", "wakeLock", "wrContext").forEach {
        TrackManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    // A new LiveData means observers left from an earlier test do not get this test's fixes.
    Locator.get().apply { currentLocation = MutableLiveData(); lastAccurateLocation = null }
    // With instance set to null, the next access builds a new GPS or network watch.
    listOf(GpsLiveData::class.java, NetworkLiveData::class.java).forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
    // Every media file is reported with a length of 500 ms.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
}

/** The device stands at a BD-09 point (as the server and orders write it), given to the host's location service as GCJ-02. */
fun standAt(lat: Double, lng: Double) {
    val app = DriverApp.instance
    // Both location permissions are granted, unless a test denies them again afterwards.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // The point is given in BD-09 and converted to GCJ-02, the form the location service is fed
    // here.
    val gcj = CoordinateConverter.bd09_To_Gcj02(lat, lng)
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = gcj.latitude; longitude = gcj.longitude; accuracy = 10f
        // The fix is stamped with the current time and elapsed time, so it is as new as any fix
        // can be.
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The extras supply the city, district and address, which later tests read back, such as
        // the city on the locator.
        extras = Bundle().apply { putString("city", "北京市"); putString("district", "东城区"); putString("address", "北京市东城区") }
    }
    val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    // The fix is both the last known location and the one delivered to registered listeners.
    lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    lm.simulateLocation(fix)
}

/** Lets the requests in flight come back. */
fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

/** Taps a view as a person does, longer than the app's click guard (a second of the wall clock) after the last tap. */
fun tap(view: View) {
    // Setting the guard's timestamp to 0 makes any tap count as more than a second after the last
    // one.
    lastClickTime = 0
    view.performClick()
    // Runs the work the click posted, such as starting an activity.
    shadowOf(Looper.getMainLooper()).idle()
}

class DriveTest : AppTest() {
    /**
     * Read on each use, so it always gives the current test's application.
     */
    private val app get() = DriverApp.instance
    private val launched = mutableListOf<ActivityController<*>>()

    @Before
    fun fresh() = freshProcess()

    @After
    fun close() {
        // Cleared afterwards, so a second call to close, as one test makes part way through, does
        // not tear the same controllers down again.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
    }

    /** Opens the home screen; [created] runs on it before it starts. */
    private fun launch(created: DriveActivity.() -> Unit = {}): DriveActivity {
        val controller = Robolectric.buildActivity(DriveActivity::class.java).also { launched += it }.create()
        // The hook runs after create and before start, so listeners are attached before anything
        // onStart or onResume begins.
        controller.get().created()
        // Moved through start, postCreate, resume and visible, the states of an opened screen.
        return controller.start().postCreate(null).resume().visible().get()
    }

    /** Counts the starts of an animation (Robolectric plays a looping one twice only, so isAnimating does not last). */
    private fun DriveActivity.played(id: Int, started: () -> Unit) = findViewById<LottieAnimationView>(id).addAnimatorListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = started()
    })

    /** The profile and the running state are in; only then does the work button have its listener. */
    private fun DriveActivity.loaded() = apply { waitUntil { text(R.id.tv_name).isNotEmpty() && RunningStateData.value != null } }

    /**
     * Reads the next intent started by the most recently launched home screen, and removes it from
     * the queue.
     */
    private fun next() = shadowOf(launched.last().get() as DriveActivity).nextStartedActivity

    private fun nextScreen() = next().component!!.className

    /**
     * The simple class names of the receivers now registered on the application.
     */
    private fun receivers() = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass.simpleName }

    @Test
    fun homeShowsTheDriverAndOpensEachScreen() {
        logIn()
        JMessageClient.register("1001", "CHAT_PASSWORD_PLACEHOLDER", null, null)
        JMessageClient.login("1001", "CHAT_PASSWORD_PLACEHOLDER", null)
        // Puts the device at a BD-09 point, the form the backend uses.
        standAt(39.9151, 116.4039)
        val home = launch().loaded()
        assertEquals("王师傅", home.text(R.id.tv_name))
        assertEquals("出租司机", home.text(R.id.tv_type))
        // the drawer header shows the avatar the server serves (64 px), round
        waitUntil { (home.findViewById<ImageView>(R.id.iv_avatar).drawable as? RoundedBitmapDrawable)?.bitmap?.width == 64 }
        // The IM nickname is updated to the profile's name.
        waitUntil { JMessageClient.getMyInfo().nickname == "王师傅" }

        // Each tap resets the click guard, so quick taps in a row each start their screen.
        mapOf(R.id.tv_order to OrderActivity::class, R.id.tv_wallet to WalletActivity::class, R.id.tv_setting to SettingsActivity::class,
            R.id.btn_message to MessageActivity::class, R.id.iv_avatar to UserInfoActivity::class, R.id.tv_coupon to CouponActivity::class).forEach { (id, screen) ->
            tap(home.findViewById(id))
            assertEquals(screen.java.name, nextScreen())
        }
        // The recommend link carries the logged-in driver's id, 1001.
        mapOf(R.id.tv_recommend to "index_a.html?id=1001", R.id.tv_service to "helpCenter.html", R.id.tv_feedback to "feedbackAdvice.html").forEach { (id, page) ->
            tap(home.findViewById(id))
            val intent = next()
            assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
            assertTrue(intent.getStringExtra("url")!!.endsWith(page))
        }

        // The list is read before the tab change and used again below; the workbench is the same
        // fragment, now hidden.
        val fragments = home.supportFragmentManager.fragments
        assertTrue(fragments.single { it is WorkbenchFragment }.isVisible)
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.fragments.single { it is MapFragment }.isVisible)
        assertTrue(fragments.single { it is WorkbenchFragment }.isHidden)

        // Back moves the task to the background rather than finishing the screen.
        home.onBackPressed()
        assertTrue(shadowOf(home).isTaskMovedToBack)
        assertFalse(home.isFinishing)
    }

    @Test
    fun gpsOffAndNetworkLostAreShown() {
        logIn()
        standAt(39.9151, 116.4039)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With GPS off and no active network, the launch shows a toast and the location alert.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val home = launch()
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast())
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("系统定位服务已关闭", shadowOf(alert).title)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The alert's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().action)

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(cm).setActiveNetworkInfo(network)
        // The connectivity broadcast tells the network watch that the network is back. The profile
        // then loads, and the alert closes now that GPS is on.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        home.loaded()
        assertFalse(alert.isShowing)
        assertEquals("王师傅", home.text(R.id.tv_name))
    }

    @Test
    fun locationIsAskedForAndADenialLeadsToTheSettings() {
        logIn()
        standAt(39.9151, 116.4039)
        // The permissions standAt granted are denied again, so the app must ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = launch()
        // The app asks through a separate screen; the next assertion checks that the manifest can
        // resolve it.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val ask = shadowOf(home).nextStartedActivity
        assertTrue(app.packageManager.queryIntentActivities(ask, 0).isNotEmpty())
        val bridge = Robolectric.buildActivity(Class.forName(ask.component!!.className) as Class<Activity>, ask).setup().get()
        // The bridge screen gets request code 2, and both permissions come back denied.
        bridge.onRequestPermissionsResult(2, ask.getStringArrayExtra("KEY_PERMISSIONS")!!, IntArray(2) { PackageManager.PERMISSION_DENIED })
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // With no permission, no location has been reported.
        assertEquals(null, Locator.get().currentLocation.value)

        // The denial dialog leads to the settings screen, started for a result with
        // CODE_PERMISSION_LOCATION.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(DriveActivity.CODE_PERMISSION_LOCATION, settings.requestCode)
        // The permissions are granted before the result comes back, so the check after a canceled
        // return passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // The test waits until the splash_ad config entry is written, then expects the city from
        // standAt on the locator.
        waitUntil { app.getConfig().getString("splash_ad", null) != null }
        assertEquals("北京市", Locator.get().currentLocation.value!!.city)
    }

    @Test
    fun newMessagesRaiseTheNotificationAndUnreadChatAnimatesTheButton() {
        logIn()
        // The stored message count starts at 2, before one new message is posted on the backend.
        app.getConfig().edit().putInt("message_count", 2).apply()
        Backend.postMessage("今晚有雨,请注意行车安全。")
        standAt(39.9151, 116.4039)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        var played = 0
        launch { played(R.id.btn_message) { played++ } }.loaded()
        // Notification id 2 carries the message alert.
        waitUntil { nm.getNotification(2) != null }
        assertEquals("消息提醒", nm.getNotification(2).extras.getString(Notification.EXTRA_TITLE))
        // The stored count rises from 2 to 3, and the button's animation has started once.
        assertEquals(3, app.getConfig().getInt("message_count", 0))
        assertEquals(1, played)

        // Nothing new: no notification; a passenger's chat message animates the button until it is read.
        close()
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        JMessageClient.register("1001", "CHAT_PASSWORD_PLACEHOLDER", null, null)
        JMessageClient.login("1001", "CHAT_PASSWORD_PLACEHOLDER", null)
        played = 0
        val home = launch { played(R.id.btn_message) { played++ } }.loaded()
        settle()
        // With no new message, no notification is raised and the button does not animate.
        assertEquals(null, nm.getNotification(2))
        assertEquals(0, played)
        // An unread chat message from a passenger starts the button's animation.
        JMessageClient.sendAsUser("2001", "1001", "师傅您到哪了?")
        waitUntil { played == 1 }
        JMessageClient.getSingleConversation("2001", null).resetUnreadCount()
        // Pausing and resuming makes the screen check unread messages again. Once none are left,
        // the animation stops at frame 1.
        launched.last().pause().resume()
        val badge = home.findViewById<LottieAnimationView>(R.id.btn_message)
        assertFalse(badge.isAnimating)
        assertEquals(1, badge.frame)
    }

    @Test
    fun goingOnlineAndOffline() {
        logIn()
        standAt(39.9151, 116.4039)
        // left behind by a process that was killed while tracking
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegisterReceiver", true).commit()
        var played = 0
        val home = launch { played(R.id.lav_work_status) { played++ } }.loaded()
        assertEquals("开始听单", home.text(R.id.tv_work_status))
        tap(home.findViewById(R.id.btn_work_status))
        waitUntil { home.text(R.id.tv_work_status) == "结束听单" }
        // The status animation starts exactly once when the driver goes online.
        assertEquals(1, played)
        val driver = Backend.state.driver("1001")!!
        assertEquals(1, driver.workState)
        // The reported location is stored as "lat,lng". Its latitude is within 1e-4 of the BD-09
        // point, after the round trip through GCJ-02.
        assertEquals(39.9151, driver.lastLoc.split(",")[0].toDouble(), 1e-4)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.lav_work_status).visibility)
        // While listening, the screen stays on, speech is playing, the order service is started
        // and the track receiver is registered.
        assertTrue(home.findViewById<View>(R.id.btn_work_status).keepScreenOn)
        assertTrue(DriverApp.speechSynthesizer!!.isSpeaking)
        assertEquals(ReceiveOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitUntil { "TrackReceiver" in receivers() }

        tap(home.findViewById(R.id.btn_work_status))
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确认结束听单吗?", shadowOf(confirm).message)
        // Going offline needs the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { home.text(R.id.tv_work_status) == "开始听单" }
        assertEquals(0, driver.workState)
        // Going offline stops the same service and unregisters the receiver.
        assertEquals(ReceiveOrderService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitUntil { "TrackReceiver" !in receivers() }
    }

    @Test
    fun theSilentPlayerTakesTheSystemsRestartWithoutIntent() {
        val service: Service = Robolectric.buildService(PlayerMusicService::class.java).create().get()
        // A null intent, as a system restart brings, still returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
    }

    @Test
    fun aDriverWithoutRealNameIsFaceCheckedAndMayRetry() {
        // Driver 1003, with driver type 2; here the work button leads to the face-check failure
        // dialog.
        logIn("1003", 2)
        standAt(39.9151, 116.4039)
        val home = launch().loaded()
        tap(home.findViewById(R.id.btn_work_status))
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val failed = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("认证失败,请确保是车主本人操作.", shadowOf(failed).message)
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Its positive button opens a new dialog, a different instance from the failed one. The
        // server work state stays 0.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== failed }
        assertNotSame(failed, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, Backend.state.driver("1003")!!.workState)
        assertEquals("开始听单", home.text(R.id.tv_work_status))
    }

    @Test
    fun anIntercityDriverReportsAClassBeforeGoingOnline() {
        // Driver 1002, with driver type 6: the work button reports a class, with its own label
        // text.
        logIn("1002", 6)
        standAt(39.8719, 116.3853)
        val home = launch().loaded()
        assertEquals("开始报班", home.text(R.id.tv_work_status))
        tap(home.findViewById(R.id.btn_work_status))
        // The tap opens MyRouteDialog, which loads one route.
        val dialog = home.supportFragmentManager.fragments.single { it is MyRouteDialog } as MyRouteDialog
        val routes = dialog.requireView().findViewById<RecyclerView>(R.id.rv_my_routes)
        waitUntil { routes.adapter?.itemCount == 1 }
        // The route list is laid out, so its first row has a holder to click.
        routes.measure(0, 0); routes.layout(0, 0, 1000, 1000)
        routes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { home.text(R.id.tv_work_status) == "结束报班" }
        // The confirmed class is recorded on the backend with the route's start name, and the
        // driver's work state becomes 1.
        val reported = Backend.state.classes.single { it.driverId == "1002" }
        assertEquals("北京南站", reported.startName)
        assertEquals(1, Backend.state.driver("1002")!!.workState)
    }

    @Test
    fun workStateErrorsAndTheServerState() {
        // A driver the server keeps online is shown online and listening at once.
        logIn("1006", 2)
        standAt(39.9262, 116.4163)
        var home = launch().loaded()
        waitUntil { home.text(R.id.tv_work_status) == "结束听单" }
        assertEquals(ReceiveOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Going offline with an order in hand is refused.
        val order = Backend.createOrder(39.9262, 116.4163)
        // The order is assigned to 1006 in status 3 under the Backend lock. The confirmed switch
        // to offline is then refused with a toast, and the driver stays online.
        synchronized(Backend) { Backend.state.orders.single { it.id == order }.apply { driverId = "1006"; status = 3 } }
        tap(home.findViewById(R.id.btn_work_status))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您有待处理订单,请优先处理" }
        assertEquals("结束听单", home.text(R.id.tv_work_status))

        // The server refuses a driver whose certification is withdrawn.
        synchronized(Backend) { Backend.state.driver("1001")!!.authStaus = 0 }
        logIn()
        home = launch().loaded()
        tap(home.findViewById(R.id.btn_work_status))
        waitUntil { ShadowToast.getTextOfLatestToast() == "切换工作状态失败,请重试" }
        assertEquals("开始听单", home.text(R.id.tv_work_status))
    }

    @Test
    fun onlineMinutesAreReportedWhileListening() {
        logIn()
        standAt(39.9151, 116.4039)
        val home = launch().loaded()
        tap(home.findViewById(R.id.btn_work_status))
        waitUntil { home.text(R.id.tv_work_status) == "结束听单" }
        val driver = Backend.state.driver("1001")!!
        val before = Backend.state.onlineToday(driver)
        // The order service is built from the intent the home screen started, so it runs with that
        // intent's extras.
        Robolectric.buildService(ReceiveOrderService::class.java, shadowOf(app).nextStartedService).create()
        // Each 60 s of looper time adds one more online minute on the server, counted from the
        // value before.
        idle(60.0)
        waitUntil { Backend.state.onlineToday(driver) == before + 1 }
        idle(60.0)
        waitUntil { Backend.state.onlineToday(driver) == before + 2 }
    }
}
