/*
 * Checks what the splash screen does on start. On a first run it shows an agreement dialog, and
 * the answer decides between the login screen and leaving. When the agreement is remembered and a
 * session is saved, it goes straight to the drive screen, or to the pattern lock when one is set.
 * The tests read the splash's fragments and the next activity it started.
 */
package com.norvaria.driver

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.ui.PatternLockActivity
import com.norvaria.driver.ui.SplashActivity
import com.norvaria.driver.util.getConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /**
     * Marks the agreement as accepted in its own preferences file, so the splash shows no dialog.
     */
    private fun agreed() = DriverApp.instance.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()

    private fun next(splash: SplashActivity) = shadowOf(splash).nextStartedActivity

    @Test
    fun firstRunAgreementThenLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // single() fails unless exactly one fragment, the agreement dialog, is present.
        val dialog = splash.supportFragmentManager.fragments.single() as DialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.btn_yes).performClick()
        waitUntil { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, next(splash).component!!.className)

        // A second launch shows no dialog, because the yes answer was stored.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(again.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun refusingTheAgreementLeaves() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (splash.supportFragmentManager.fragments.single() as DialogFragment).requireView().findViewById<android.view.View>(R.id.btn_no).performClick()
        waitUntil { splash.isFinishing }
        // Refusing finishes the splash without starting any activity.
        assertEquals(null, next(splash))
    }

    @Test
    fun savedSessionGoesOnToDriveOrPatternLock() {
        agreed()
        logIn()
        var splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(DriveActivity::class.java.name, next(splash).component!!.className)

        DriverApp.instance.getConfig().edit().putString("pattern_lock", "abc").apply()
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = next(splash)
        assertEquals(PatternLockActivity::class.java.name, intent.component!!.className)
        // The pattern lock opens in its login mode, read from the "security_mode" extra.
        assertEquals(PatternLockActivity.MODE_LOGIN, intent.getIntExtra("security_mode", 0))
    }
}
