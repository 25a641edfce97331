/*
 * Shows the driver app's settings screen and wires each row to an action: clearing the cache,
 * checking for upgrades, opening other screens and logging out. On creation, the layout is
 * inflated before the toolbar and views are set up, because the toolbar is looked up lazily from
 * that layout. Logging out wipes stored preferences, stops background work and returns to the
 * login screen.
 */
package com.norvaria.driver.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cn.jpush.im.android.api.JMessageClient

import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.ActivityStack
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.util.CacheUtil
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.myToast
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.stopService
import org.jetbrains.anko.sdk27.coroutines.onClick

class SettingsActivity : AppCompatActivity(), ToolbarManager {
    /**
     * Lazy so the lookup runs only once ToolbarManager first reads it in initToolbar, after
     * setContentView has inflated the view.
     */
    override val toolbar by lazy { find<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Must follow setContentView, otherwise the lazy toolbar lookup finds nothing.
        initToolbar(this, "设置", false) { onBackPressed() }
        initView()
    }

    private fun initView() {
        setCacheSize()
        loadUpgradeInfo()

        // Asks for confirmation first; the size label refreshes only when clearAllCache reports
        // success, so a failed clear shows no toast and keeps the old size.
        btn_clear_cache.setOnClickListener {
            alert {
                message = "是否清空缓存?"
                negativeButton(android.R.string.no) {}
                positiveButton(android.R.string.yes) {
                    if (CacheUtil.clearAllCache(this@SettingsActivity.applicationContext)) {
                        myToast("清除缓存成功")
                        setCacheSize()
                    }
                }
            }.show()
        }

        // Delegates the whole upgrade check and its dialogs to Bugly's Beta module.
        btn_upgrade_version.setOnClickListener { Beta.checkUpgrade() }
        tv_user.onClick { startActivity<UserInfoActivity>() }
        tv_safe.onClick { startActivity<SecurityActivity>() }
        tv_agreement.setOnClickListener {
            startActivity<BrowserActivity>("url" to "http://driver.example:8081/help/individualprivacy.html")
        }
        tv_about.setOnClickListener { startActivity<AboutUsActivity>() }
        // Teardown order: both config stores and the app preferences are cleared, open activities
        // are finished, track gathering and the order service are stopped, and the chat session is
        // logged out before the login flag drops and LoginActivity opens.
        tv_logout.onClick {
            alert(message = "确定退出当前账号吗?") {
                positiveButton(android.R.string.ok) {
                    getConfig().edit().clear().apply()
                    getDriveConfig().edit().clear().apply()

                    DriverApp.preferences.clear()

                    // If the manager is null, this step is skipped and the remaining teardown
                    // still runs.
                    ActivityStack.manager?.finishAllActivity()
                    TrackManager.stopGather()
                    stopService<ReceiveOrderService>()

                    JMessageClient.logout()
                    DriverApp.login = false
                    startActivity(intentFor<LoginActivity>().clearTop())
                }
                negativeButton(android.R.string.cancel) {}
            }.show()
        }
    }

    /**
     * Any exception while measuring the cache shows a failure message instead of crashing the
     * screen.
     */
    fun setCacheSize() {
        tv_cache_size.text = try {
            CacheUtil.getTotalCacheSize(this@SettingsActivity.applicationContext)
        } catch (e: Exception) {
            "获取缓存信息失败"
        }
    }

    /**
     * A null upgrade info means Bugly knows of no newer build. With versionName 1.2.0 and
     * versionCode 15, the label reads V1.2.0.15.
     */
    private fun loadUpgradeInfo() {
        if (Beta.getUpgradeInfo() == null) {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // The "-debug" suffix marks builds that talk to the local development server
            tv_version.text =
                "当前为最新版本 V${packageInfo.versionName}.${packageInfo.versionCode}${if ("http://driver.example:8081/" == "http://192.168.0.121:8080/") "-debug" else ""}"
        } else {
            tv_version.text = "有新版本可用,点击更新"
        }
    }
}
