/*
 * Tests of the message centre reached from DriveActivity, and of the in-app browser's toolbar, tel
 * links and back key. The browser helper turns name/value pairs into intent extras, so each test
 * opens the page with just the extras it needs. Activities are chained by hand: each started
 * intent is read from the shadow and used to build the next activity.
 */
package com.norvaria.driver

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.tabs.TabLayout
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.MessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessageTest : AppTest() {

    private fun browser(vararg extras: Pair<String, String>) = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun title(b: BrowserActivity) = b.findViewById<TextView>(R.id.toolbar_title).text.toString()

    @Test
    fun messageCentreListsTheServersMessagesAndOpensOne() {
        logIn()
        // postMessage returns the new message's id, which the opened page must load.
        val id = Backend.postMessage("今晚十点系统维护")
        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        drive.findViewById<View>(R.id.btn_message).performClick()
        // The message screen is built from the intent DriveActivity started, so it gets the same
        // extras the app passes.
        val m = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(drive).nextStartedActivity).setup().get()
        assertEquals("通知", m.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.text.toString())
        val list = m.findViewById<RecyclerView>(R.id.rv_message)
        // The list shows three rows, with the new message at the top ahead of those already on the
        // server.
        waitUntil { list.childCount == 3 }
        val first = list.getChildAt(0)
        assertEquals("今晚十点系统维护", first.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("五一期间订单较多,请注意行车安全。", list.getChildAt(1).findViewById<TextView>(R.id.tv_content).text.toString())

        first.performClick()
        val page = shadowOf(m).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        val b = Robolectric.buildActivity(BrowserActivity::class.java, page).setup().get()
        // Opening a message loads the server's message page for that id.
        assertEquals("http://server.example:8081/AppServer/mobile/message/getMessage?id=$id", shadowOf(b.webView()).lastLoadedUrl)
    }

    @Test
    fun inAppPageShowsItsTitleDialsTelLinksAndGoesBackInThePage() {
        val signUp = browser("url" to "http://service.example:8081/auth/Authentication.html", "user_id" to "1005")
        // The sign-up page hides the toolbar, while a page given a title shows it.
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.view_toolbar).visibility)

        val b = browser("url" to "http://portal.example:8081/help/helpCenter.html", "title" to "帮助中心")
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.view_toolbar).visibility)
        assertEquals("帮助中心", title(b))
        val web = b.webView()
        val client = shadowOf(web).webViewClient

        // Returning true means the app handles a tel link itself, and it does so with a dial
        // intent, not a direct call.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"))
        val dial = shadowOf(b).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:4000000000"), dial.data)

        // A link in the page loads in the page; the back key then goes back there, not out of the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://portal.example:8081/help/feedbackAdvice.html"))
        // The shadow's history gets two entries, so a back press has somewhere to go.
        shadowOf(web).pushEntryToHistory("http://portal.example:8081/help/helpCenter.html")
        shadowOf(web).pushEntryToHistory("http://portal.example:8081/help/feedbackAdvice.html")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(web).goBackInvocations)
        b.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        // With only the first page left in its history, the second press does not call goBack, and
        // the count stays at 1.
        assertEquals(1, shadowOf(web).goBackInvocations)
    }
}
