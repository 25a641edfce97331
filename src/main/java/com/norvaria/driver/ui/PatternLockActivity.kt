/*
 * Runs a pattern-lock screen in one of three modes chosen by the "security_mode" intent extra:
 * setting a new pattern, removing the saved one, or unlocking into the app. onCreate fills in the
 * date and avatar header, then calls one init method that builds a PatternLockViewListener for
 * that mode and attaches it to pattern_lock_view. Each listener hashes the drawn dots with
 * PatternLockUtils.patternToSha1, then either saves the hash under the "pattern_lock" config key
 * or compares the draw's hash with the stored one. A wrong draw is marked WRONG and cleared after
 * 500 ms, and onDestroy detaches the listener.
 */
package com.norvaria.driver.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.norvaria.driver.R
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.put
import com.lepinkeji.imageloader.load
import kotlinx.android.synthetic.main.activity_pattern_lock.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.Date

class PatternLockActivity : AppCompatActivity() {

    /**
     * Values for the security_mode extra; when the extra is missing, onCreate falls back to
     * MODE_SETTING.
     */
    companion object {
        const val MODE_SETTING = 0x00

        const val MODE_CLOSE = 0x01

        const val MODE_LOGIN = 0x02
    }

    /**
     * Holds -1 until onCreate reads the mode from the intent.
     */
    private var currentMode: Int = -1

    /**
     * Assigned by whichever init method runs and removed again in onDestroy.
     */
    private lateinit var patternListener: PatternLockViewListener

    /**
     * False while the first draw is expected and true once a valid first pattern has been hashed;
     * resetPattern sets it back to false.
     */
    internal var isConfirmPattern = false

    /**
     * SHA-1 string of the first accepted draw, which the confirmation draw must match.
     */
    internal var firstPattern: String? = null

    private var residue = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pattern_lock)

        // %td gives the two-digit day of the month and %tb the abbreviated month name for the
        // default locale, so 5 March gives "05" and "Mar".
        val today = Date()
        tv_day.text = String.format("%td", today)
        tv_month.text = String.format("%tb", today)

        //在此处更新头像
        val avatar = getConfig().getString("user_avatar", null)
        iv_avatar.load(avatar, true, R.drawable.ic_avatar)

        currentMode = intent.getIntExtra("security_mode", MODE_SETTING)

        when (currentMode) {
            PatternLockActivity.MODE_SETTING -> initSettingView()
            PatternLockActivity.MODE_CLOSE -> initCloseView()
            PatternLockActivity.MODE_LOGIN -> initLoginView()
        }
    }

    /**
     * Two-step setup: the first draw needs at least four dots and is kept as a hash, and the
     * second draw must give the same hash before it is saved. The reset text lets the user go back
     * to step one.
     */
    private fun initSettingView() {
        ll_hint.text = "为了您的账户安全,请设置手势密码"
        ll_hint.setTextColor(Color.parseColor("#4882ef"))

        tv_reset.visibility = View.VISIBLE
        tv_reset.onClick { resetPattern() }

        patternListener = object : PatternLockViewListener {
            override fun onStarted() {}

            //手势绘制结束
            override fun onComplete(pattern: List<PatternLockView.Dot>) {
                if (!isConfirmPattern) {//首次绘制手势
                    // A draw of fewer than four dots, such as three, is rejected and the flow
                    // stays on the first step.
                    if (pattern.size < 4) {

                        ll_hint.text = "至少连续绘制四个点"
                        ll_hint.setTextColor(Color.parseColor("#f4511e"))

                        pattern_lock_view.viewMode = PatternLockView.PatternViewMode.WRONG

                        // The clear is delayed 500 ms so the WRONG colouring stays visible
                        // briefly; the Handler posts to the current thread's looper.
                        Handler().postDelayed({ pattern_lock_view.clearPattern() }, 500)
                    } else {
                        isConfirmPattern = true

                        // Only the hash is kept, not the list of dots.
                        firstPattern = PatternLockUtils.patternToSha1(pattern_lock_view, pattern)

                        ll_hint.text = "再次绘制解锁图案"
                        ll_hint.setTextColor(Color.parseColor("#4882ef"))

                        pattern_lock_view.viewMode = PatternLockView.PatternViewMode.CORRECT

                        Handler().postDelayed({ pattern_lock_view.clearPattern() }, 500)
                    }
                } else {//确认
                    val secondPattern = PatternLockUtils.patternToSha1(pattern_lock_view, pattern)

                    // On a mismatch, firstPattern and isConfirmPattern stay as they are, so the
                    // next draw is compared with the same first pattern.
                    if (secondPattern == firstPattern) {
                        // Persists the hash under pattern_lock, the key that the close and login
                        // modes read.
                        this@PatternLockActivity.getConfig().put("pattern_lock" to secondPattern)

                        this@PatternLockActivity.myToast("已开启手势密码")

                        // Lets the calling screen know that a pattern is now set.
                        setResult(Activity.RESULT_OK)

                        finish()
                    } else {

                        ll_hint.text = "与首次绘制不一致,请再次绘制"
                        ll_hint.setTextColor(Color.parseColor("#f4511e"))

                        pattern_lock_view.viewMode = PatternLockView.PatternViewMode.WRONG

                        Handler().postDelayed({ pattern_lock_view.clearPattern() }, 500)
                    }
                }
            }

            override fun onCleared() {}

            override fun onProgress(progressPattern: List<PatternLockView.Dot>) {}

        }

        //添加绘制回调
        pattern_lock_view.addPatternLockListener(patternListener)
    }


    /**
     * Removes the lock only when the drawn pattern's hash equals the stored one; a mismatch leaves
     * the stored value unchanged and lets the user draw again.
     */
    private fun initCloseView() {
        ll_hint.text = "请输入原手势密码以关闭手势验证"
        ll_hint.setTextColor(Color.parseColor("#4882ef"))

        //鉴权
        patternListener = object : PatternLockViewListener {
            override fun onStarted() {}

            //手势绘制结束
            override fun onComplete(pattern: List<PatternLockView.Dot>) {

                val savedPattern = this@PatternLockActivity.getConfig().getString("pattern_lock", null)
                val currentPattern = PatternLockUtils.patternToSha1(pattern_lock_view, pattern)

                if (currentPattern == savedPattern) {
                    // Stores an empty string under pattern_lock instead of removing the key.
                    this@PatternLockActivity.getConfig().put("pattern_lock" to "")

                    this@PatternLockActivity.myToast("已关闭手势密码")

                    setResult(Activity.RESULT_OK)

                    finish()
                } else {

                    ll_hint.text = "密码输入错误"
                    ll_hint.setTextColor(Color.parseColor("#f4511e"))

                    pattern_lock_view.viewMode = PatternLockView.PatternViewMode.WRONG

                    Handler().postDelayed({ pattern_lock_view.clearPattern() }, 500)
                }
            }

            override fun onCleared() {}

            override fun onProgress(progressPattern: List<PatternLockView.Dot>) {}

        }

        //添加绘制回调
        pattern_lock_view.addPatternLockListener(patternListener)
    }


    /**
     * Unlock screen: a matching draw opens DriveActivity, and the alternative link shown here
     * opens LoginActivity. Both paths finish this activity, so going back does not return to it.
     */
    private fun initLoginView() {
        ll_hint.text = ""

        tv_other_way.visibility = View.VISIBLE
        tv_other_way.onClick {
            startActivity<LoginActivity>()
            finish()
        }

        //鉴权
        patternListener = object : PatternLockViewListener {
            override fun onStarted() {}

            //手势绘制结束
            override fun onComplete(pattern: List<PatternLockView.Dot>) {
                val savedPattern = this@PatternLockActivity.getConfig().getString("pattern_lock", null)
                val currentPattern = PatternLockUtils.patternToSha1(pattern_lock_view, pattern)

                if (currentPattern == savedPattern) {
                    //login success
                    startActivity<DriveActivity>()
                    finish()
                } else {
                    ll_hint.text = "密码输入错误"
                    ll_hint.setTextColor(Color.parseColor("#f4511e"))

                    pattern_lock_view.viewMode = PatternLockView.PatternViewMode.WRONG

                    Handler().postDelayed({ pattern_lock_view.clearPattern() }, 500)
                }
            }

            override fun onCleared() {}

            override fun onProgress(progressPattern: List<PatternLockView.Dot>) {}

        }

        //添加绘制回调
        pattern_lock_view.addPatternLockListener(patternListener)
    }

    /**
     * Returns the setting flow to its first step by discarding the first hash and restoring the
     * initial hint.
     */
    private fun resetPattern() {
        isConfirmPattern = false
        firstPattern = null
        ll_hint.text = "绘制解锁图案"
        ll_hint.setTextColor(Color.parseColor("#4882ef"))

        pattern_lock_view.clearPattern()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener that the mode's init method attached.
        pattern_lock_view.removePatternLockListener(patternListener)
    }
}
