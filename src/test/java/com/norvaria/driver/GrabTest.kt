/*
 * Robolectric tests of order offers. A driver goes online on the home screen, and the test creates
 * by hand the order service that screen asks to start. Each offer the service opens is built into
 * a grab screen, which the tests check for fare, places, time and distance and use for double-tap
 * grabbing. Helpers wait on the service's started activities, and opensNothing waits for the
 * server to record an offer before asserting that no screen opened. The tests cover the real-time
 * versus booked preference, an offer that runs out, a grab lost to another driver, and
 * nearest-first offers that follow the driver's position.
 */
package com.norvaria.driver

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.GrabActivity
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.viewmodel.data.RunningStateData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

class GrabTest : AppTest() {
    /**
     * A getter, so each use reads the current DriverApp.instance rather than one captured when the
     * test was constructed.
     */
    private val app get() = DriverApp.instance
    /**
     * Every activity the test builds, closed in close().
     */
    private val activities = mutableListOf<ActivityController<*>>()
    private var service: ServiceController<ReceiveOrderService>? = null

    @Before
    fun fresh() = freshProcess()

    @After
    fun close() {
        // Screens may already have finished on their own; runCatching keeps one failed teardown
        // from skipping the rest or the service.
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        service?.destroy()
    }

    /** Driver 1001 goes online on the home screen at a BD-09 point, far from the seeded orders; its order service starts. */
    private fun online(lat: Double = 40.05, lng: Double = 116.30): ReceiveOrderService {
        logIn()
        standAt(lat, lng)
        val home = Robolectric.buildActivity(DriveActivity::class.java).also { activities += it }.setup().get()
        // Waits for the driver's name and the running state to load, so the work-status tap acts
        // on a ready screen.
        waitUntil { home.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() && RunningStateData.value != null }
        tap(home.findViewById(R.id.btn_work_status))
        waitUntil { home.findViewById<TextView>(R.id.tv_work_status).text == "结束听单" }
        // Robolectric only records startService, so the test checks which service was asked for
        // and creates it from that same intent to start the real polling.
        val started = shadowOf(app).nextStartedService
        assertEquals(ReceiveOrderService::class.java.name, started.component!!.className)
        return Robolectric.buildService(ReceiveOrderService::class.java, started).also { service = it }.create().get()
    }

    /** The screen the service opens for its next offer. */
    private fun ReceiveOrderService.offer(): Intent {
        // Peeks first so waiting does not consume the intent; the next call then takes it, so each
        // offer is returned once.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /** Once the server has answered a poll ([polled]), the service opens nothing. */
    private fun ReceiveOrderService.opensNothing(polled: () -> Boolean) {
        waitUntil(polled)
        settle()
        // null means nothing was started since the last intent was taken.
        assertEquals(null, shadowOf(this).nextStartedActivity)
    }

    private fun open(intent: Intent): GrabActivity = Robolectric.buildActivity(GrabActivity::class.java, intent).also { activities += it }.setup().get()

    private fun GrabActivity.doubleTap() {
        // Clears lastClickTime, which an earlier test may have set, before the two back-to-back
        // clicks.
        lastClickTime = 0
        findViewById<View>(R.id.btn_grab).apply { performClick(); performClick() }
    }

    @Test
    fun anOrderNearbyIsOfferedAndGrabbed() {
        // The order is 0.009 degrees north of the default stand point, close enough to be offered.
        val id = Backend.createOrder(40.059, 116.30, from = "西二旗地铁站", to = "中关村")
        val service = online()
        val intent = service.offer()
        assertEquals(GrabActivity::class.java.name, intent.component!!.className)
        val grab = open(intent)
        assertEquals("预估${order(id).totalFee}元", grab.text(R.id.tv_price))
        assertEquals("西二旗地铁站", grab.text(R.id.tv_from))
        assertEquals("中关村", grab.text(R.id.tv_to))
        assertEquals("即时订单", grab.text(R.id.tv_date))
        waitUntil { grab.text(R.id.tv_distance).isNotEmpty() }
        assertEquals("距您1.3公里", grab.text(R.id.tv_distance))
        // After a second of idle time, the grab button text starts with the double-tap prompt.
        idle(1.0)
        assertTrue(grab.text(R.id.tv_grab).startsWith("双击抢单"))

        grab.doubleTap()
        waitUntil { grab.text(R.id.tv_grab) == "抢单成功" }
        // A successful grab records driver 1001 and status 0 on the server; a second later the
        // screen closes itself.
        assertEquals("1001", order(id).driverId)
        assertEquals(0, order(id).status)
        idle(1.0)
        assertTrue(grab.isFinishing)
    }

    @Test
    fun aBookedOfferShowsItsTimeAndRunsOut() {
        // Listening to real-time orders only, a booked order is not opened.
        DriverApp.preferences.put("order_flag", 0)
        // With order_flag 0, a booked order (pretype 1) is polled and recorded as offered but
        // never opened.
        val skipped = Backend.createOrder(40.059, 116.30, pretype = 1)
        val service = online()
        service.opensNothing { "1001" in order(skipped).offeredTo }

        // order_flag 2 lets booked orders through, so the next one opens.
        DriverApp.preferences.put("order_flag", 2)
        val id = Backend.createOrder(40.058, 116.30, pretype = 1)
        idle(10.0)
        val grab = open(service.offer())
        val pretime = order(id).pretime!!
        // pretime holds the date in its first ten characters and hours:minutes at 11 to 16; the
        // label starts with today's or tomorrow's word depending on that date.
        val day = if (pretime.take(10) == backend.day(System.currentTimeMillis())) "今天" else "明天"
        assertEquals(day + pretime.substring(11, 16), grab.text(R.id.tv_date))
        // Left alone for 31 seconds, the offer closes on its own and the order keeps status 1.
        idle(31.0)
        assertTrue(grab.isFinishing)
        assertEquals(1, order(id).status)
    }

    @Test
    fun aGrabThatFailsShowsTheServersMessage() {
        val id = Backend.createOrder(40.059, 116.30)
        val service = online()
        val grab = open(service.offer())
        // Another driver takes the order between the offer and the tap.
        synchronized(Backend) { order(id).apply { driverId = "1006"; status = 0 } }
        grab.doubleTap()
        waitUntil { grab.isFinishing }
        assertEquals("该订单已被其他司机抢走", ShadowToast.getTextOfLatestToast())
        // The server's message is toasted, the screen closes, and the order stays with 1006.
        assertEquals("1006", order(id).driverId)
    }

    @Test
    fun eachNearbyWaitingOrderIsOfferedOnceNearestFirst() {
        // Seen from the stand point at 40.05: 40.055 is 0.005 degrees away, 40.059 is 0.009, and
        // 40.25 is 0.2, too far to be offered.
        val far = Backend.createOrder(40.25, 116.30)
        val near = Backend.createOrder(40.059, 116.30, from = "西二旗")
        Backend.createOrder(40.055, 116.30, from = "上地")
        val service = online()
        // Nearest first, so the 40.055 order comes before the 40.059 one.
        assertEquals("上地", open(service.offer()).text(R.id.tv_from))
        idle(10.0)
        assertEquals("西二旗", open(service.offer()).text(R.id.tv_from))
        idle(10.0)
        // Each nearby order has now been offered once, so the next poll opens nothing and the far
        // order is still not offered.
        service.opensNothing { "1001" in order(near).offeredTo }
        assertFalse("1001" in order(far).offeredTo)

        // the driver drives on: the offers follow the points the track gathers on the way
        standAt(40.25, 116.30)
        // Waits until the server's last location for the driver is within 0.1 km of the new point
        // before expecting the far order.
        waitUntil { synchronized(Backend) { backend.km(Backend.state.driver("1001")!!.lastLoc, "40.25,116.30") < 0.1 } }
        idle(10.0)
        service.offer()
        assertTrue("1001" in order(far).offeredTo)
    }
}
