package com.norvaria.driver

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.util.getDriveConfig
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app in Robolectric against the backend replacement, reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val homeScreens = mutableListOf<ActivityController<*>>()

    @Before
    fun startBackend() {
        Backend.start()
        Backend.reset()
        // The session store is held by DriverApp's companion, which outlives each test's application.
        DriverApp.preferences.clear()
    }

    /** Stops the screens [fromHome] opened (polls, IM receivers), which would outlive the test. */
    @After
    fun closeHomeScreens() = homeScreens.forEach { runCatching { it.pause().stop().destroy() } }

    /** A saved session of a seeded driver, as LoginActivity leaves it. */
    fun logIn(userId: String = "1001", driverType: Int = 4) {
        DriverApp.preferences.put("user_id", userId)
        DriverApp.preferences.put("secret_key", "seed-key-$userId")
        DriverApp.login = true
        DriverApp.instance.getDriveConfig().edit().putInt("driver_type", driverType).apply()
    }

    /** Runs the main looper until [done] holds, while the app's requests go to the backend. */
    fun waitUntil(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The text of the TextView [id] on the screen. */
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The server's order [id]. */
    fun order(id: String) = synchronized(Backend) { Backend.state.orders.first { it.id == id } }

    /** Taps the home screen's entry [id] and opens the screen it starts, which must be [screen]. */
    fun <T : Activity> fromHome(id: Int, screen: Class<T>): T {
        val home = Robolectric.buildActivity(DriveActivity::class.java).setup().also { homeScreens += it }.get()
        shadowOf(home).clearNextStartedActivities()
        tap(home.findViewById(id))
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().also { homeScreens += it }.get()
    }

    /** The in-app page's WebView. */
    fun BrowserActivity.webView(): WebView {
        var v: View = findViewById(R.id.constraint_layout)
        while (v !is WebView) v = (v as ViewGroup).getChildAt(0)
        return v
    }
}
