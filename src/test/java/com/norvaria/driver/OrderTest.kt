/*
 * Tests of the finished-order list and of what a tap on a row opens. Before each test the shared
 * lastClickTime is reset, the driver logs in, and the screen is opened once the adapter holds the
 * server's three orders. A tap that opens a trip starts JourneyActivity and puts the tapped order
 * into CurrentOrderData, which the assertions read.
 */
package com.norvaria.driver

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.ui.JourneyActivity
import com.norvaria.driver.ui.OrderActivity
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class OrderTest : AppTest() {

    private lateinit var activity: OrderActivity
    private val rows get() = activity.findViewById<RecyclerView>(R.id.rv_orders)

    @Before
    fun openOrders() {
        // lastClickTime is shared by all tests, so a tap from an earlier test could otherwise fall
        // inside the one-second guard.
        lastClickTime = 0
        logIn()
        activity = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        waitUntil { rows.adapter?.itemCount == 3 }
    }

    private fun row(i: Int): View {
        // The row must be scrolled into view, and its layout must run, before it has a bound view
        // holder; the !! fails the test if none is bound.
        rows.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

    @Test
    fun finishedOrdersFromTheServerOpenTheTrip() {
        // Newest first: 3005 closed, 3004 awaiting evaluation, 3003 done
        assertEquals(listOf("已关闭", "待评价", "已完成"), (0..2).map { text(it, R.id.tv_state) })
        assertEquals("西单", text(1, R.id.tv_start))
        assertEquals("五道口", text(1, R.id.tv_end))
        // The fee is shown with a currency sign and two decimals.
        assertEquals("￥29.40", text(1, R.id.tv_fee))

        row(1).performClick()
        assertEquals(JourneyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The tapped row's order is the one held as the current order.
        assertEquals("3004", CurrentOrderData.value!!.netsendsingle.id)
    }

    @Test
    fun closedOrdersAndFastTapsDoNotOpen() {
        // Row 0 is closed and opens nothing, yet its tap still starts the one-second guard, so row
        // 1, tapped right after, opens nothing either.
        row(0).performClick()
        row(1).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // The app reads the wall clock for its one-second guard
        Thread.sleep(1000)
        row(2).performClick()
        assertEquals(JourneyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("3003", CurrentOrderData.value!!.netsendsingle.id)
    }
}
