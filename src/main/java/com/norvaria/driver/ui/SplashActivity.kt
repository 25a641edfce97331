package com.norvaria.driver.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.ui.widget.AgreementDialog
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.put
import org.jetbrains.anko.startActivity

/**
 * The start screen: the user agreement must be accepted on first start; then it opens the pattern
 * lock, the home screen or the login screen by sign-in state.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Kept apart from config, which logging out clears.
     */
    private val agreement by lazy { getSharedPreferences("agreement", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (agreement.getBoolean("agreed", false)) {
            start()
        } else {
            AgreementDialog()
                .onGranted {
                    agreement.put("agreed" to true)
                    start()
                }
                // Declining closes the app
                .onDenial { finish() }
                .show(supportFragmentManager, null)
        }
    }

    private fun start() {
        when {
            DriverApp.preferences.getString("user_id", null) == null -> startActivity<LoginActivity>()
            !getConfig().getString("pattern_lock", null).isNullOrBlank() ->
                startActivity<PatternLockActivity>("security_mode" to PatternLockActivity.MODE_LOGIN)
            else -> startActivity<DriveActivity>()
        }
        finish()
    }
}
