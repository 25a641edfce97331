/*
 * Shows the app logo, the installed version name and a button that opens a fixed web address in
 * BrowserActivity, under a toolbar whose back action calls onBackPressed.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.lepinkeji.imageloader.load
import kotlinx.android.synthetic.main.activity_about_us.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AboutUsActivity : AppCompatActivity(), ToolbarManager {

    /**
     * Lazy, so the view lookup runs only when initToolbar first reads it, after setContentView has
     * built the layout.
     */
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        initToolbar(this, "关于我们", false) {
            onBackPressed()
        }

        iv_logo.load(R.mipmap.ic_launcher)
        val versionInfo = packageManager.getPackageInfo(packageName, 0)
        // versionName comes from the installed package, so a versionName of 1.2.0 shows as V1.2.0.
        tv_version.text = "V${versionInfo.versionName}"

        btn_url.onClick {
            startActivity<BrowserActivity>("url" to "http://www.company.example/")
        }
    }

    private fun callPhone() {

    }
}
