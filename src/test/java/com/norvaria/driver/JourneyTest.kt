/*
 * Robolectric tests of the trip screen across an order's life, run against the in-process Backend.
 * JourneyTestBase prepares a driver as a fresh process would find it, with a saved session, chat
 * login, location permission and fix, and online status on the server. It also supplies helpers
 * that lay out list rows and confirm alerts. Tests open the trip from the home screen's order card
 * or from the server's unfinished-order list, then move the status through pick-up, arrival,
 * start, end, fees, payment and evaluation, checking titles, server status and fees at each step.
 * Other tests cover a reopened waiting trip and its cancel, payment choices by driver type, and an
 * intercity surcharge paid on behalf from the driver's balance.
 */
package com.norvaria.driver

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import com.norvaria.driver.livedata.SelectedConversation
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.ui.ChatActivity
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.EvaluateActivity
import com.norvaria.driver.ui.JourneyActivity
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Driving with a trip: the driver online at a point, and the server's orders. */
abstract class JourneyTestBase : AppTest() {

    /**
     * A getter, so each use fetches the location manager from the current application instance.
     */
    val lm get() = DriverApp.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        // Stamped with the current wall-clock and elapsed-realtime time; the extras carry a city
        // and a district name.
        latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        extras = android.os.Bundle().apply { putString("city", "北京市"); putString("district", "东城区") }
    }

    /** A driver's saved session (with the chat login) at the point, online on the server, as a fresh process finds it. */
    fun online(userId: String, driverType: Int, lat: Double, lng: Double) {
        lastClickTime = 0
        // Drops any order state a previous test saved in preferences.
        DriverApp.preferences.remove("order_state")
        // a fresh process: the track service singleton has no client bound to an earlier test's application yet
        TrackManager::class.java.getDeclaredField("trackClient").apply { isAccessible = true }.set(null, null)
        logIn(userId, driverType)
        // Registers and logs in the chat account under the same user id.
        JMessageClient.register(userId, "CHAT_PASSWORD_PLACEHOLDER", null, null)
        JMessageClient.login(userId, "CHAT_PASSWORD_PLACEHOLDER", null)
        // Granted before the last known fix is set, so the app's location reads are permitted.
        shadowOf(DriverApp.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng))
        synchronized(Backend) { Backend.state.driver(userId)!!.workState = 1 }
    }

    /** The row at [position] once the list is laid out. */
    fun RecyclerView.row(position: Int): View? {
        // Robolectric runs no layout pass on its own; without one the RecyclerView has no view
        // holders, and the lookup returns null.
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(position)?.itemView
    }

    /** Confirms the latest alert. */
    fun confirm(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also {
        // Clicks the positive button, then idles so the work it posts runs before the caller
        // checks anything.
        it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class JourneyTest : JourneyTestBase() {

    /** The home screen's workbench card of the order opens the trip. */
    private fun openTrip(): JourneyActivity {
        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        val cards = drive.findViewById<RecyclerView>(R.id.rv_processing_orders)
        // Waits until exactly one order card is shown.
        waitUntil { cards.adapter?.itemCount == 1 }
        cards.row(0)!!.findViewById<View>(R.id.btn_view).performClick()
        // The card starts the trip screen, and that recorded intent builds it.
        return Robolectric.buildActivity(JourneyActivity::class.java, shadowOf(drive).nextStartedActivity).setup().get()
    }

    /** The order from the server's unfinished list opens the trip, as the finished-orders list does. */
    private fun tripOf(id: String): JourneyActivity {
        // A synchronous server call; the order whose inner netsendsingle id matches becomes the
        // current order, which the trip screen reads on create.
        CurrentOrderData.updateOrder(DriverApp.http.checkUnfinishedOrder().execute().body()!!.data.first { it.netsendsingle.id == id })
        return Robolectric.buildActivity(JourneyActivity::class.java).setup().get()
    }

    private fun JourneyActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Loading means the update button is disabled and its progress bar is visible.
     */
    private fun JourneyActivity.loading() = !findViewById<View>(R.id.btn_update_order).isEnabled &&
        findViewById<View>(R.id.pb_update_order).visibility == View.VISIBLE

    /**
     * The dialog's list is the first child of its view; each child of the list is one option as a
     * TextView.
     */
    private fun options(dialog: AlertDialog) = ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }

    private fun enterFee(trip: JourneyActivity, fee: String) {
        // The fee input is the only dialog fragment on the trip screen at this point.
        val input = trip.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        input.findViewById<EditText>(R.id.et_price).setText(fee)
        input.findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun inCityTripFromPickUpToEvaluation() {
        // The order is at 39.9151,116.4039 and the driver stands at 39.9080,116.3975; the next
        // step gives the order trid 99, the track id the workbench hands on.
        val id = Backend.createOrder(39.9151, 116.4039)
        online("1001", 4, 39.9080, 116.3975)
        synchronized(Backend) { order(id).apply { driverId = "1001"; status = 0; trid = 99 } }
        val trip = openTrip()
        assertEquals(listOf("等待接乘", "前往接乘", "乘客 尾号0001"), listOf(trip.text(R.id.tv_title), trip.text(R.id.tv_update_order), trip.text(R.id.tv_passenger)))

        // the passenger: dialer with their number, chat in their conversation of this order
        trip.click(R.id.btn_dial)
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:13900000001"), shadowOf(trip).nextStartedActivity.run { listOf(action, dataString) })
        trip.click(R.id.btn_chat)
        assertEquals(ChatActivity::class.java.name, shadowOf(trip).nextStartedActivity.component!!.className)
        // The conversation targets passenger 2001 and carries the order id as its extra.
        assertEquals(listOf("2001", id), SelectedConversation.value!!.run { listOf(targetId, extra) })

        // 0 -> 3: pick up after the confirm alert; with the server held the button shows the request running
        trip.click(R.id.btn_update_order)
        // Holding the Backend lock keeps the server from answering, so the loading state can be
        // seen while the request waits.
        synchronized(Backend) {
            assertEquals("现在去接乘客吗?", shadowOf(confirm()).message)
            assertTrue(trip.loading())
        }
        waitUntil { trip.text(R.id.tv_title) == "前往乘客起点" }
        assertFalse(trip.loading())
        assertEquals(3, order(id).status)

        // navigation: with no map app installed only the built-in one is offered
        trip.click(R.id.btn_navi)
        val choice = ShadowAlertDialog.getLatestAlertDialog()
        // Only one option while no map app is installed.
        assertEquals(listOf("使用内置导航"), options(choice).map { it.text.toString() })
        options(choice)[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(choice.isShowing)

        // 3 -> 33: arrived, the wait counted in the title
        trip.click(R.id.btn_update_order)
        // An arrival just now shows a wait of 0 minutes.
        waitUntil { trip.text(R.id.tv_title) == "已等待 0 分钟" }
        assertEquals(33, order(id).status)

        // 33 -> 4: start, sending the position (BD-09)
        trip.click(R.id.btn_update_order)
        confirm()
        waitUntil { trip.text(R.id.tv_title) == "行程中" }
        // Compared after rounding to four decimals, since the stored point is in BD-09.
        assertEquals("39.9143,116.4039", order(id).actualStart!!.split(",").joinToString(",") { "%.4f".format(it.toDouble()) })

        // 5 km driven on the order's track (the workbench hands its track id to the track service)
        waitUntil { DriverApp.preferences.getInt("order_state", 0) == 1 }
        // Three fixes 0.0225 degrees of latitude apart, about 2.5 km each, add up to the 5.0 km
        // the server receives; 5 seconds of looper time pass before each fix.
        listOf(39.9080, 39.9305, 39.9530).forEach {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            shadowOf(lm).simulateLocation(fix(it, 116.3975))
        }
        Thread.sleep(1100)

        // navigation to the destination: an installed map app is offered too
        shadowOf(trip.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.autonavi.minimap"; applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
        })
        trip.click(R.id.btn_navi)
        val maps = options(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("使用内置导航", "使用高德导航"), maps.map { it.text.toString() })
        maps[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val map = shadowOf(trip).nextStartedActivity
        assertEquals("com.autonavi.minimap", map.`package`)
        // Choosing it starts that app with a route-plan URI.
        assertTrue(map.dataString!!.startsWith("amapuri://route/plan/?dlat="))

        // 4 -> 42: ended at network time with the tracked distance and the position; the server's fees come back
        trip.click(R.id.btn_update_order)
        confirm()
        waitUntil { trip.text(R.id.tv_title) == "确认行程费用" }
        assertEquals(listOf("5.0", "39.9593,116.4039"), order(id).run { listOf(distance, actualEnd!!.split(",").joinToString(",") { "%.4f".format(it.toDouble()) }) })
        // A start fee of 8.00 plus a distance fee of 4.00 gives the 12.00 total.
        assertEquals("起步价 8.00元  里程费 4.00元\n远途费 0.00元  等待费 0.00元", trip.text(R.id.tv_cost_detail))
        assertEquals("合计 12.00元", trip.text(R.id.tv_total_fee))

        // 42 -> 5: an extra fee, then online payment from the driver type 4 menu
        trip.click(R.id.btn_add_fee)
        enterFee(trip, "6")
        // The 6.00 extra fee lifts the total from 12.00 to 18.00.
        assertEquals(listOf("附加费 6.00元", "合计 18.00元"), listOf(trip.text(R.id.tv_add_fee), trip.text(R.id.tv_total_fee)))
        trip.click(R.id.btn_update_order)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu's listener is called directly with the online-payment item, as a tap would call
        // it.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.pay_online))
        waitUntil { trip.text(R.id.tv_title) == "等待乘客支付" }
        // The server stores the total including the extra fee.
        assertEquals(listOf<Any>(5, "18.00"), order(id).run { listOf(status, totalFee) })

        // 5 -> 6: receipt confirmed
        trip.click(R.id.btn_update_order)
        waitUntil { trip.text(R.id.tv_title) == "待评价" }
        assertEquals(6, order(id).status)

        // 6 -> 8: evaluate the passenger, then see the evaluations
        trip.click(R.id.btn_update_order)
        // No star is tapped, so the form submits its default rating along with the text.
        val evaluate = Robolectric.buildActivity(EvaluateActivity::class.java, shadowOf(trip).nextStartedActivity).setup().get()
        evaluate.findViewById<EditText>(R.id.et_content).setText("乘客很准时")
        evaluate.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { trip.text(R.id.tv_title) == "已完成" }
        assertEquals(8, order(id).status)
        trip.click(R.id.btn_update_order)
        val seen = shadowOf(trip).nextStartedActivity
        // After the evaluation, the button opens the evaluations on page 1 for this order.
        assertEquals(listOf(EvaluateActivity::class.java.name, 1, id), listOf(seen.component!!.className, seen.getIntExtra("page", 0), seen.getStringExtra("order_id")))

        trip.click(R.id.btn_back)
        assertTrue(trip.isFinishing)
    }

    @Test
    fun reopenedWaitingTripShowsTheWaitThenCancels() {
        val id = Backend.createOrder(39.9151, 116.4039, passengerUid = "2009")
        // Arrived 7 minutes and 1 second ago, which the title floors to 7.
        synchronized(Backend) { order(id).apply { driverId = "1001"; status = 33; arrivedAt = System.currentTimeMillis() - 7 * 60000 - 1000 } }
        logIn()
        val trip = tripOf(id)
        waitUntil { trip.text(R.id.tv_title) == "已等待 7 分钟" }

        // a passenger without a number cannot be dialled
        trip.click(R.id.btn_dial)
        // Passenger 2009 has no usable number, so dialing only shows a toast.
        assertEquals("乘客手机号码有误,无法拨打", ShadowToast.getTextOfLatestToast())

        trip.click(R.id.btn_cancel)
        assertEquals("确认取消本次订单吗?", shadowOf(confirm()).message)
        waitUntil { trip.isFinishing }
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())
        // Cancelling sets status 2 and closes the screen.
        assertEquals(2, order(id).status)
    }

    @Test
    fun paymentWayOfflineFromTheTaxiMenuStraightOnlineForOtherDrivers() {
        val taxi = Backend.createOrder(39.9151, 116.4039)
        val car = Backend.createOrder(39.9151, 116.4039)
        synchronized(Backend) {
            // Both orders wait at status 42 with the same fees; only the driver differs.
            mapOf(taxi to "1001", car to "1003").forEach { (id, driver) ->
                order(id).apply { driverId = driver; status = 42; startFee = 8.0; mileageFee = 4.0; distance = "5.0"; totalFee = "12.00" }
            }
        }
        logIn("1001", 4)
        var trip = tripOf(taxi)
        assertEquals(listOf("确认行程费用", "确认费用", "合计 12.00元"), listOf(trip.text(R.id.tv_title), trip.text(R.id.tv_update_order), trip.text(R.id.tv_total_fee)))
        trip.click(R.id.btn_update_order)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The taxi driver picks offline payment, which skips waiting for payment and moves the
        // order straight to 6.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.pay_offonline))
        waitUntil { trip.text(R.id.tv_title) == "待评价" }
        assertEquals(6, order(taxi).status)

        logIn("1003", 2)
        trip = tripOf(car)
        trip.click(R.id.btn_update_order)
        // Driver type 2 gets no new menu: the latest popup is still the taxi's, and the order
        // moves to 5.
        assertSame(menu, ShadowPopupMenu.getLatestPopupMenu())
        waitUntil { trip.text(R.id.tv_title) == "等待乘客支付" }
        assertEquals(5, order(car).status)

        // the passenger pays online: the page follows the server's poll
        Backend.pay(car)
        waitUntil { trip.text(R.id.tv_title) == "待评价" }
    }

    @Test
    fun intercityTripSurchargeConfirmCostAndPayOnBehalf() {
        online("1002", 6, 39.8719, 116.3853)
        DriverApp.http.reportClass("3", 1).execute()
        val id = Backend.createOrder(39.8719, 116.3853, bookType = 6)
        // A balance of 50 is below the 55.00 total this test reaches, so the first payment on
        // behalf fails.
        synchronized(Backend) { Backend.state.driver("1002")!!.balance = 50.0 }
        var trip = openTrip()
        trip.click(R.id.btn_update_order)
        confirm()
        waitUntil { trip.text(R.id.tv_title) == "前往乘客起点" }
        trip.click(R.id.btn_update_order)
        waitUntil { trip.text(R.id.tv_title) == "已等待 0 分钟" }

        // 33: the surcharge goes onto the fare shown, then the cost is confirmed (31)
        assertEquals(listOf("确认费用", "合计 45.00元"), listOf(trip.text(R.id.tv_update_order), trip.text(R.id.tv_total_fee)))
        // The line's 45.00 fare plus a 10.00 surcharge gives 55.00.
        trip.click(R.id.btn_add_fee)
        enterFee(trip, "10")
        assertEquals(listOf("附加费 10.00元", "合计 55.00元"), listOf(trip.text(R.id.tv_add_fee), trip.text(R.id.tv_total_fee)))
        trip.click(R.id.btn_update_order)
        waitUntil { trip.text(R.id.tv_title) == "等待乘客支付" }
        // Confirming the cost moves the order to 31 with the new total.
        assertEquals(listOf<Any>(31, "55.00"), order(id).run { listOf(status, totalFee) })
        assertEquals("合计 55.00元", trip.text(R.id.tv_total_fee))
        // reopened, the server's total already holds the surcharge
        trip = tripOf(id)
        assertEquals("合计 55.00元", trip.text(R.id.tv_total_fee))

        // 31 -> 4: paid on behalf from the driver's balance, refused while it is short
        trip.click(R.id.btn_update_order)
        assertEquals("请确认该乘客已线下支付车费,代支付后将从您的账户中扣除相应余额。", shadowOf(confirm()).message)
        // The refusal leaves status 31 and the button usable again.
        waitUntil { ShadowToast.getTextOfLatestToast() == "余额不足,请先充值" }
        assertEquals(31, order(id).status)
        assertFalse(trip.loading())
        synchronized(Backend) { Backend.state.driver("1002")!!.balance = 300.0 }
        trip.click(R.id.btn_update_order)
        confirm()
        waitUntil { trip.text(R.id.tv_title) == "行程中" }
        // Paying on behalf takes 55.00 from 300.00, leaving 245.0, and the trip starts at status
        // 4.
        assertEquals(listOf<Any>(4, 245.0), listOf(order(id).status, Backend.state.driver("1002")!!.balance))
    }
}
