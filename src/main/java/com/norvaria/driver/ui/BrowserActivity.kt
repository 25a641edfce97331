/*
 * Shows a web page in an AgentWeb view with a toolbar titled from the intent. URL, TITLE and
 * USER_ID are intent extra keys, and URL is read lazily and loaded once in onCreate. A custom
 * client keeps asset links inside the view and turns tel: links into a dial call. The page also
 * gets a JavaScript bridge. Lifecycle and key events are forwarded to AgentWeb.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.network.AndroidInterface
import com.norvaria.driver.util.makeDial
import com.just.agentweb.AgentWeb
import org.jetbrains.anko.matchParent

class BrowserActivity : AppCompatActivity(), ToolbarManager {


    private var agentWeb: AgentWeb? = null

    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar)}

    private val url by lazy { intent.getStringExtra(URL) }

    val userId by lazy { intent.getStringExtra(USER_ID) }

    companion object {

        const val TITLE = "title"

        const val URL = "url"

        const val USER_ID = "user_id"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_browser)
        // One fixed authentication page hides the toolbar; every other URL gets the TITLE extra,
        // or an empty title, with back navigation.
        if (url == "http://service.example:8081/auth/Authentication.html") {
            val toolbar: Toolbar = findViewById(R.id.view_toolbar)
            toolbar.visibility = View.GONE
        } else {
            initToolbar(this,intent.getStringExtra(TITLE) ?: "") {
                onBackPressed()
            }

        }

        initBrowser()
    }

    /**
     * Asset URLs are loaded through agentWeb, and tel: links dial the text after the first colon,
     * so "tel:5550100" dials "5550100"; returning true stops the WebView handling them itself.
     */
    private val webViewClient = object :  WebViewClient(){

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            return if (url.startsWith("file:///android_asset/")) {
                agentWeb?.urlLoader?.loadUrl(url)
                true

            } else if (url.startsWith("tel:")) {
                makeDial(this@BrowserActivity, url.split(":")[1])
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        // The request-based overload forwards to the string overload so both paths share one
        // routing rule.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideUrlLoading(view, request.url.toString())
        }

    }

    private fun initBrowser() {

        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.constraint_layout), ViewGroup.LayoutParams(matchParent, matchParent))
            .useDefaultIndicator()
            .setWebViewClient(webViewClient)
            .createAgentWeb()
            .ready()
            .go(url)

        // Page scripts can call AndroidInterface under the name "android".
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface(this, agentWeb))
    }

    /**
     * Pause, resume and destroy are forwarded so the web view follows the activity's lifecycle.
     */
    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()

    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {

        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // A key that agentWeb handles is consumed; the rest fall through to the activity's default
        // handling.
        return if ((agentWeb!!.handleKeyEvent(keyCode, event))) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
