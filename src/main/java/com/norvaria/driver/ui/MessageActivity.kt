/*
 * Shows a message centre whose tabs, notifications and chat, are backed by a ViewPager. The tab
 * listener rewrites each tab title as a styled span: 13 dp when unselected, bold 14 dp when
 * selected.
 */
package com.norvaria.driver.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.ui.adapter.NotificationPagerAdapter
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.append

class MessageActivity : AppCompatActivity(), ToolbarManager {
    /**
     * Lazy, so the lookup happens on first use, which has to come after setContentView.
     */
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    /**
     * Title and fragment pairs handed to the pager adapter; list order is page order.
     */
    private var pagers = arrayListOf("通知" to NotificationFragment(), "聊天" to ConversationFragment())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initToolbar(this, "消息中心") { onBackPressed() }


        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                var builder = SpannableStringBuilder()
                // toString() drops the spans from the previous style, so only the new size applies
                // and styles never pile up.
                builder.append(tab?.text.toString(), AbsoluteSizeSpan(13, true))
                tab?.text = builder
            }

            // The boolean in AbsoluteSizeSpan makes the sizes device-independent pixels.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                var builder = SpannableStringBuilder()
                builder.append(
                        tab?.text.toString(),
                        StyleSpan(Typeface.BOLD),
                        AbsoluteSizeSpan(14, true)
                )
                tab?.text = builder
            }

        })
        // TabLayout builds its tabs from the pager's adapter and follows the adapter set on the
        // next statement.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager).adapter =
                NotificationPagerAdapter(supportFragmentManager, pagers)

    }
}
