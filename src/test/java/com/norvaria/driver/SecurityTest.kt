/*
 * Tests of the security screen: the real-name state and ID scan, checks of ID numbers, and the
 * pattern lock being set, closed and used to unlock at start. draw sends a real touch gesture
 * through the PatternLockView, and setPattern uses it twice in setting mode to store a pattern.
 * stored reads the saved pattern from the config. patternFrom taps the security screen's pattern
 * row and returns the lock intent it started for a result. The tests build the lock screen from
 * that intent and send its result back by hand.
 */
package com.norvaria.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import backend.Backend
import com.andrognito.patternlockview.PatternLockView
import com.baidu.ocr.ui.camera.CameraActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.ui.PatternLockActivity
import com.norvaria.driver.ui.SecurityActivity
import com.norvaria.driver.ui.SplashActivity
import com.norvaria.driver.util.IDCardUtils
import com.norvaria.driver.util.getConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SecurityTest : AppTest() {

    private fun security() = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()

    /**
     * The value is null when no pattern was ever set, and an empty string after one has been
     * closed.
     */
    private fun stored() = DriverApp.instance.getConfig().getString("pattern_lock", null)

    /** Draws through the dots of the 3x3 grid (0..8, row by row) with one finger. */
    private fun PatternLockActivity.draw(vararg dots: Int) {
        val v = findViewById<PatternLockView>(R.id.pattern_lock_view)
        // The dot positions depend on the view's size, so drawing waits for layout.
        waitUntil { v.width > 0 }
        val t = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, d ->
            val x = v.paddingLeft + (v.width - v.paddingLeft - v.paddingRight) * (d % 3 + 0.5f) / 3
            val y = v.paddingTop + (v.height - v.paddingTop - v.paddingBottom) * (d / 3 + 0.5f) / 3
            // All events share the down time t and get rising event times, with DOWN on the first
            // dot and MOVE on each one after.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
            // Lifting the finger on the last dot ends the gesture, which is when the view hands
            // over the pattern.
            if (i == dots.lastIndex) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0))
        }
    }

    private fun lock(intent: Intent) = Robolectric.buildActivity(PatternLockActivity::class.java, intent).setup().get()

    private fun viewMode(a: PatternLockActivity) = a.findViewById<PatternLockView>(R.id.pattern_lock_view).viewMode

    /** Taps the pattern row of the security screen and returns the lock screen it asks for. */
    private fun patternFrom(s: SecurityActivity): Intent {
        s.findViewById<View>(R.id.btn_pattern).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivityForResult() != null }
        return shadowOf(s).nextStartedActivityForResult.intent
    }

    private fun setPattern(vararg dots: Int) {
        // Drawing the same pattern twice gives the first drawing and its confirmation.
        lock(Intent().putExtra("security_mode", PatternLockActivity.MODE_SETTING)).apply { draw(*dots); draw(*dots) }
    }

    @Test
    fun realNameStateFromTheServerAndAScanThatSavesNothing() {
        logIn()
        val certified = security()
        // Driver 1001 is certified, while 1003 below is not.
        waitUntil { certified.text(R.id.tv_auth_state) == "已认证" }

        logIn("1003", 2)
        val s = security()
        waitUntil { s.text(R.id.tv_auth_state) == "未认证" }
        s.findViewById<View>(R.id.btn_identity).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivityForResult() != null }
        val scan = shadowOf(s).nextStartedActivityForResult
        // Scanning starts the camera screen for the front of the ID card, for a result.
        assertEquals(CameraActivity::class.java.name, scan.intent.component!!.className)
        assertEquals("IDCardFront", scan.intent.getStringExtra("contentType"))

        // The camera stand-in takes no picture: the screen stays as it was.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, scan.intent).setup().get()
        // The camera finishes at once, and passing its result back shows no toast.
        assertTrue(camera.isFinishing)
        shadowOf(s).receiveResult(scan.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        waitUntil { true }
        assertNull(ShadowToast.getTextOfLatestToast())

        // A picture that the recognition stand-in cannot read: the screen says so and nothing is sent.
        shadowOf(s).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("contentType", "IDCardFront"))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("抱歉,图像解析失败,请重试!", ShadowToast.getTextOfLatestToast())
        assertEquals("未认证", s.text(R.id.tv_auth_state))
        assertEquals("", Backend.state.driver("1003")!!.cardnum)
    }

    @Test
    fun idNumbersNeedTheRightCheckDigitAndARealBirthDate() {
        // The check digit may be an upper or lower case X.
        assertTrue(IDCardUtils.check("11010519491231002X"))
        assertTrue(IDCardUtils.check("11010519491231002x"))
        // The 29 February of the leap year 2000 is a real date.
        assertTrue(IDCardUtils.check("110105200002290021"))
        // These are the same first seventeen digits as above with another last character, so the
        // check digit fails.
        assertFalse(IDCardUtils.check("110105194912310021"))
        // 1949 is not a leap year, so a 29 February birth date fails.
        assertFalse(IDCardUtils.check("110105194902290029"))
        // Seventeen characters are too few.
        assertFalse(IDCardUtils.check("11010519491231002"))
        assertFalse(IDCardUtils.check("null"))
    }

    @Test
    fun patternLockSetFromSecurityNeedsFourDotsDrawnTwiceAlike() {
        logIn()
        val s = security()
        assertEquals("未开启", s.text(R.id.tv_pattern_state))
        val intent = patternFrom(s)
        assertEquals(PatternLockActivity.MODE_SETTING, intent.getIntExtra("security_mode", -1))

        val p = lock(intent)
        // The reset control shows only in setting mode.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.tv_reset).visibility)
        // Three dots are too few: the hint says so and the view turns to its WRONG mode.
        p.draw(0, 1, 2)
        assertEquals("至少连续绘制四个点", p.text(R.id.ll_hint))
        assertEquals(PatternLockView.PatternViewMode.WRONG, viewMode(p))
        // Four dots are accepted as the first drawing, and the screen asks for them again.
        p.draw(0, 1, 2, 5)
        assertEquals("再次绘制解锁图案", p.text(R.id.ll_hint))
        // A second drawing that differs shows WRONG and then, after 500 ms, turns back to CORRECT;
        // nothing is saved.
        p.draw(0, 1, 2, 4)
        assertEquals("与首次绘制不一致,请再次绘制", p.text(R.id.ll_hint))
        assertEquals(PatternLockView.PatternViewMode.WRONG, viewMode(p))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(PatternLockView.PatternViewMode.CORRECT, viewMode(p))
        assertNull(stored())
        // A second drawing that matches the first saves the pattern and finishes with RESULT_OK.
        p.draw(0, 1, 2, 5)
        assertTrue(p.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        assertEquals("已开启手势密码", ShadowToast.getTextOfLatestToast())

        // Once the result arrives the row shows the pattern as on, and the next tap opens the lock
        // in close mode.
        shadowOf(s).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals("已开启", s.text(R.id.tv_pattern_state))
        assertEquals(PatternLockActivity.MODE_CLOSE, patternFrom(s).getIntExtra("security_mode", -1))
    }

    @Test
    fun patternLockClosedOnlyByTheStoredPatternInItsOrder() {
        logIn()
        setPattern(0, 4, 8, 7)
        val s = security()
        assertEquals("已开启", s.text(R.id.tv_pattern_state))
        val intent = patternFrom(s)
        val p = lock(intent)
        // The same dots in reverse order are refused, so order counts.
        p.draw(7, 8, 4, 0)
        assertEquals("密码输入错误", p.text(R.id.ll_hint))
        assertFalse(p.isFinishing)
        p.draw(0, 4, 8, 7)
        assertTrue(p.isFinishing)
        // Closing stores an empty string instead of removing the key.
        assertEquals("", stored())
        assertEquals("已关闭手势密码", ShadowToast.getTextOfLatestToast())

        shadowOf(s).receiveResult(intent, shadowOf(p).resultCode, null)
        assertEquals("未开启", s.text(R.id.tv_pattern_state))
    }

    @Test
    fun unlockAtStartGoesOnToDriveOrToLogin() {
        // The agreed flag is set before any splash screen runs.
        DriverApp.instance.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).apply()
        logIn()
        setPattern(2, 4, 6, 3)
        // With a pattern set, the splash screen starts the lock screen, which is built here from
        // that intent.
        fun fromSplash() = lock(shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get()).nextStartedActivity)

        val p = fromSplash()
        // Three dots are refused, and nothing is started.
        p.draw(2, 4, 6)
        assertEquals("密码输入错误", p.text(R.id.ll_hint))
        assertNull(shadowOf(p).nextStartedActivity)
        p.draw(2, 4, 6, 3)
        assertTrue(p.isFinishing)
        assertEquals(DriveActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)

        val other = fromSplash()
        // The other-way link gives up on the pattern and goes to the login screen.
        other.findViewById<View>(R.id.tv_other_way).performClick()
        waitUntil { other.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }
}
