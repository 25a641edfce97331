/*
 * Tests the drive screen, which is the driver's workbench. It covers the nearby order list and
 * grabbing, processing-order cards and the order state kept in preferences, and today's figures.
 * It also covers the listen-mode menu, intercity classes, the self-report QR dialog, the
 * online-time chart, the heat-map tab, and helpers for network time, distances and coordinates.
 * Each test sets server state through server{}, opens DriveActivity as a logged-in driver, places
 * the device with standAt, and waits on views or preferences. The controller field keeps the
 * opened activity so teardown can stop and destroy it. Setup and teardown clear the listen mode
 * and click time, so one test does not steer the next.
 */
package com.norvaria.driver

import android.Manifest
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import backend.TripClass
import backend.time
import com.amap.api.track.AMapTrackClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.JourneyActivity
import com.norvaria.driver.ui.MapFragment
import com.norvaria.driver.ui.adapter.ProcessingOrdersAdapter
import com.norvaria.driver.ui.widget.QRCodeDialog
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.convertToKilometre
import com.norvaria.driver.util.getNetTime
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration
import java.util.Calendar

/**
 * A tall screen gives the lists room to lay out the rows the tests read.
 */
@Config(qualifiers = "w400dp-h1600dp")
class WorkbenchTest : AppTest() {

    /**
     * Set by openDrive; it stays null when a test opens no drive screen, and teardown then skips
     * it.
     */
    private var controller: ActivityController<DriveActivity>? = null
    private val app get() = DriverApp.instance
    private val locations get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun allowLocation() {
        freshProcess()
        // Clicks are not timed against an earlier test. The tests clear this value again before
        // quick repeat clicks of refresh.
        lastClickTime = 0
        DriverApp.preferences.remove("order_flag")
        // Location permission and an enabled GPS provider let the drive screen request fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun close() {
        // Runs the rest of the lifecycle in order, so the activity's listeners and timers end with
        // the test.
        controller?.pause()?.stop()?.destroy()
        DriverApp.preferences.remove("order_flag")
    }

    /** The driver stands at a BD-09 point (as the server keeps them); the device reports it in GCJ-02. */
    private fun standAt(bdLat: Double = 39.9151, bdLng: Double = 116.4039) {
        // The device reports GCJ-02, so the default BD-09 point 39.9151, 116.4039 is converted
        // first.
        val gcj = CoordinateConverter.bd09_To_Gcj02(bdLat, bdLng)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = gcj.latitude; longitude = gcj.longitude; accuracy = 10f
            // Timestamps set to now, in both clocks, make the fix current.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // The address fields in the extras feed the location line on the drive screen.
            extras = Bundle().apply { putString("city", "北京市"); putString("district", "东城区"); putString("address", "北京市东城区东长安街") }
        })
    }

    private fun openDrive(userId: String = "1001", type: Int = 4): DriveActivity {
        // Type 4 is the default; the intercity test uses 6.
        logIn(userId, type)
        controller = Robolectric.buildActivity(DriveActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * Advances the main looper's clock by the given seconds, running whatever falls due, including
     * delayed posts.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val DriveActivity.orders get() = findViewById<RecyclerView>(R.id.rv_orders)
    private val DriveActivity.cards get() = findViewById<RecyclerView>(R.id.rv_processing_orders)

    /**
     * Returns null while the row is not laid out yet, so the waits can keep asking.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)?.itemView
    private fun RecyclerView.text(position: Int, id: Int) = row(position)?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Runs the block on the backend state under its lock and returns its value, so tests can read
     * the state as well as change it.
     */
    private fun <T> server(change: backend.State.() -> T) = synchronized(Backend) { Backend.state.change() }

    /** Picks an entry of the popup menu on screen. */
    private fun pickFromPopup(title: String) {
        // Popups are separate windows, so every root view is searched for the first ListView.
        val list = WindowManagerGlobal.getInstance().viewRootNames.map { WindowManagerGlobal.getInstance().getRootView(it) }
            .firstNotNullOf { root -> root.listView() }
        // first() fails if no entry's text matches the title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
    }

    /**
     * Searches depth-first: returns this view if it is a ListView, otherwise the first one found
     * among its children in order.
     */
    private fun View.listView(): ListView? =
        this as? ListView ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listView() } }

    @Test
    fun nearbyOrdersAreListedAndGrabbed() {
        val drive = openDrive()
        standAt()
        // header, 3001 (real-time, right here) and 3002 (booked, 3.5 km away)
        waitUntil { drive.orders.adapter?.itemCount == 3 && drive.orders.text(1, R.id.tv_distance) != "" && drive.orders.text(2, R.id.tv_distance) != "" }
        assertEquals("北京市东城区东长安街", drive.text(R.id.tv_location))
        assertEquals(listOf("即时订单", "天安门东", "北京动物园"), listOf(R.id.tv_time, R.id.tv_start_addr, R.id.tv_end_addr).map { drive.orders.text(1, it) })
        assertEquals("东大桥", drive.orders.text(2, R.id.tv_start_addr))
        // A booked order shows its time, so the row must end with the time-of-day part the test
        // cuts from the server's pretime.
        assertTrue(drive.orders.text(2, R.id.tv_time)!!.endsWith(server { orders.first { it.id == "3002" }.pretime!!.substring(11, 16) }))
        // Under a kilometre the distance is written in metres; 3002 lies about 3.5 km away and is
        // written with one decimal.
        assertTrue(drive.orders.text(1, R.id.tv_distance)!!.matches(Regex("【距您\\d+米】")))
        assertTrue(drive.orders.text(2, R.id.tv_distance)!!.matches(Regex("【距您[3-5]\\.\\d公里】")))

        drive.orders.row(1)!!.findViewById<View>(R.id.btn_grab).performClick()
        // The grabbed order leaves the list, which keeps the header and 3002.
        waitUntil { drive.orders.adapter?.itemCount == 2 }
        assertEquals("东大桥", drive.orders.text(1, R.id.tv_start_addr))
        // The server now holds the order for driver 1001 with status 0.
        server { assertEquals(listOf("1001", 0), orders.first { it.id == "3001" }.let { listOf(it.driverId, it.status) }) }
        // a grabbed order puts the driver to work
        waitUntil { server { driver("1001")!!.workState } == 1 }

        // a refresh asks around where the driver is now
        Backend.createOrder(40.059, 116.30, from = "西二旗")
        idle(6)
        // The new fix is next to the new order, so a refresh around it lists that order first.
        standAt(40.05, 116.30)
        idle(0)
        // The last click time is cleared so this refresh is not taken as a repeat.
        lastClickTime = 0
        drive.findViewById<View>(R.id.btn_refresh).performClick()
        waitUntil { drive.orders.text(1, R.id.tv_start_addr) == "西二旗" }
    }

    @Test
    fun grabbingATakenOrderShowsTheServerMessage() {
        val drive = openDrive()
        standAt()
        waitUntil { drive.orders.adapter?.itemCount == 3 }
        // Another driver takes 3001 on the server before the click.
        server { orders.first { it.id == "3001" }.apply { driverId = "1006"; status = 0 } }
        drive.orders.row(1)!!.findViewById<View>(R.id.btn_grab).performClick()
        waitUntil { drive.orders.adapter?.itemCount == 2 }
        assertEquals("该订单已被其他司机抢走", ShadowToast.getTextOfLatestToast())
        // A failed grab does not put the driver to work.
        assertEquals(0, server { driver("1001")!!.workState })
    }

    @Test
    fun processingOrderCardOpensTheTrip() {
        // An order with status 3 is assigned to 1001 before the screen opens.
        server { orders.first { it.id == "3001" }.apply { driverId = "1001"; status = 3 } }
        val drive = openDrive()
        standAt()
        waitUntil { drive.cards.text(0, R.id.tv_state) != null }
        assertEquals("请前往天安门东", drive.cards.text(0, R.id.tv_state))
        assertEquals("请尽快到达", drive.cards.text(0, R.id.tv_msg))
        waitUntil { drive.cards.text(0, R.id.tv_distance) != "" }
        assertTrue(drive.cards.text(0, R.id.tv_distance)!!.matches(Regex("距您\\d+米")))
        // A status-3 order is kept with order state 2 and its id.
        assertEquals(2, DriverApp.preferences.getInt("order_state", 0))
        assertEquals("3001", DriverApp.preferences.getString("order_id"))

        drive.cards.row(0)!!.findViewById<View>(R.id.btn_view).performClick()
        assertEquals(JourneyActivity::class.java.name, shadowOf(drive).nextStartedActivity.component!!.className)
        // Opening the trip also publishes the order as the current order.
        assertEquals("3001", CurrentOrderData.value!!.netsendsingle.id)
    }

    @Test
    fun aCardKeepsTheStateItShowsWhenAnEarlierDistanceComesLate() {
        server { orders.first { it.id == "3001" }.apply { driverId = "1001"; status = 3 } }
        val drive = openDrive()
        standAt()
        waitUntil { drive.cards.text(0, R.id.tv_distance)?.startsWith("距您") == true }
        val cards = drive.cards.adapter as ProcessingOrdersAdapter
        // Holds the order as the card first bound it.
        val going = cards.data[0]
        // the driver arrives while the card's route answer is still on its way
        server { orders.first { it.id == "3001" }.status = 33 }
        // A Gson round trip gives an independent copy, so changing its status leaves going
        // untouched.
        val arrived = Gson().fromJson(Gson().toJson(going), OrderModel::class.java).apply { netsendsingle.status = 33 }
        // Rebinds the card with the given order and lays the list out at its present size, so the
        // holder is bound right away.
        fun bind(order: OrderModel) = with(drive.cards) {
            cards.updateData(listOf(order), cards.myLocation)
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
        bind(going)
        bind(arrived)
        // One second lets the late route answer for going arrive. The card must still show the
        // arrived state's text with the end location.
        idle(1)
        assertEquals("准备前往" + arrived.netsendsingle.endLocation, drive.cards.text(0, R.id.tv_distance))
    }

    @Test
    fun todayFiguresAndPullToRefresh() {
        val today = time(System.currentTimeMillis())
        // At first only 3004 arrives today: one order and 29.40 earned.
        server { orders.first { it.id == "3004" }.arriveTime = today }
        val drive = openDrive()
        waitUntil { drive.text(R.id.tv_count) == "1" }
        assertEquals("29.40", drive.text(R.id.tv_statement))
        assertEquals("0", drive.text(R.id.tv_duration))

        server { orders.first { it.id == "3003" }.arriveTime = today }
        val refresh = drive.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { drive.text(R.id.tv_count) == "2" }
        // 3003 adds 21.00, so 29.40 + 21.00 = 50.40, and the spinner has stopped.
        assertEquals("50.40", drive.text(R.id.tv_statement))
        assertTrue(!refresh.isRefreshing)
    }

    @Test
    fun listenModeMenuFiltersTheNearbyOrders() {
        val drive = openDrive()
        standAt()
        waitUntil { drive.orders.adapter?.itemCount == 3 }
        assertEquals("全部订单", drive.text(R.id.tv_mode))

        drive.findViewById<View>(R.id.tv_mode).performClick()
        pickFromPopup("实时订单")
        assertEquals("实时订单", drive.text(R.id.tv_mode))
        // The choice is stored as order_flag: 0 for real-time and 1 for booked. The fallback of 2
        // makes a missing value fail.
        assertEquals(0, DriverApp.preferences.getInt("order_flag", 2))
        drive.findViewById<View>(R.id.btn_refresh).performClick()
        waitUntil { drive.orders.adapter?.itemCount == 2 }
        // Only the real-time order 3001 remains after the header.
        assertEquals("天安门东", drive.orders.text(1, R.id.tv_start_addr))

        drive.findViewById<View>(R.id.tv_mode).performClick()
        pickFromPopup("预约订单")
        assertEquals(1, DriverApp.preferences.getInt("order_flag", 2))
        lastClickTime = 0
        drive.findViewById<View>(R.id.btn_refresh).performClick()
        waitUntil { drive.orders.text(1, R.id.tv_start_addr) == "东大桥" }
        assertEquals(2, drive.orders.adapter?.itemCount)
    }

    @Test
    fun intercityDriverDepartsAndArrivesWithTheClass() {
        server {
            // Sets up an intercity class for driver 1002 on the server, next to a type-6 order
            // with status 4.
            classes += TripClass("C1", 1, "北京南站-天津站", "北京南站", "天津站", time(System.currentTimeMillis()), 0, 4, 0, "1002", "3")
        }
        val orderId = Backend.createOrder(39.8719, 116.3853, bookType = 6)
        server { orders.first { it.id == orderId }.status = 4 }
        val drive = openDrive("1002", 6)
        standAt()
        waitUntil { drive.orders.text(1, R.id.tv_start) != null }
        assertEquals("当前班次", drive.text(R.id.tv_title))
        // Intercity drivers see their current class and no listen-mode menu.
        assertEquals(View.GONE, drive.findViewById<View>(R.id.tv_mode).visibility)
        // The seat text shows 1 of 4 seats.
        assertEquals(listOf("北京南站", "天津站", "【1/4座】", "发车"), listOf(R.id.tv_start, R.id.tv_end, R.id.tv_seat, R.id.btn_depart).map { drive.orders.text(1, it) })

        drive.orders.row(1)!!.findViewById<View>(R.id.btn_depart).performClick()
        // Each step is confirmed in a dialog first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { drive.orders.text(1, R.id.btn_depart) == "确认到达" }
        // Departing sets the class status to 1 and relabels the button.
        assertEquals(1, server { classes.first().cstatus })

        drive.orders.row(1)!!.findViewById<View>(R.id.btn_depart).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // the ended class is gone from the server, and the list shows none
        waitUntil { drive.orders.text(1, R.id.tv_hint) == "尚未报班,无法未您分配订单" }
        // Arriving sets the class status to 2 and the order status to 6.
        server { assertEquals(2, classes.first().cstatus); assertEquals(6, orders.first { it.id == orderId }.status) }
    }

    @Test
    fun orderStateFollowsTheProcessingOrders() {
        server {
            orders.first { it.id == "3001" }.apply { driverId = "1001"; status = 3 }
            // trid 777 is the track that the started order belongs to.
            orders.first { it.id == "3002" }.apply { driverId = "1001"; status = 4; trid = 777 }
        }
        val drive = openDrive()
        standAt()
        // a started order (4) is the one kept, and the driver is put to work
        waitUntil { DriverApp.preferences.getString("order_id") == "3002" }
        assertEquals(1, DriverApp.preferences.getInt("order_state", 0))
        waitUntil { server { driver("1001")!!.workState } == 1 }
        // once tracking runs, its points go to the started order's track
        val track = { (TrackManager::class.java.getDeclaredField("trackClient").apply { isAccessible = true }.get(TrackManager) as AMapTrackClient?)?.trackId }
        // Tracking uses the kept order's trid.
        waitUntil { track() == 777L }

        server { orders.first { it.id == "3002" }.status = 6 }
        // Once 3002 is finished (6), 3001 is kept with state 2, and the track id drops to 0.
        waitUntil { DriverApp.preferences.getString("order_id") == "3001" }
        assertEquals(2, DriverApp.preferences.getInt("order_state", 0))
        assertEquals(0L, track())

        server { orders.first { it.id == "3001" }.status = 2 }
        // With 3001 at status 2, no order is kept: the state is 3 and there are no cards.
        waitUntil { DriverApp.preferences.getString("order_id") == null }
        assertEquals(3, DriverApp.preferences.getInt("order_state", 0))
        assertEquals(0, drive.cards.adapter!!.itemCount)
    }

    /**
     * Reads the QR image's pixels, decodes them with ZXing as a pure code that fills the image,
     * and Base64-decodes the text.
     */
    private fun decode(image: ImageView): String {
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val text = QRCodeReader().decode(source, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        return String(java.util.Base64.getDecoder().decode(text))
    }

    @Test
    fun selfReportUploadsTheTraceThenShowsTheCode() {
        val drive = openDrive()
        standAt()
        waitUntil { drive.orders.adapter != null }
        drive.findViewById<View>(R.id.btn_mode).performClick()
        // The self-report button uploads the current point, then shows the dialog.
        waitUntil { drive.supportFragmentManager.fragments.any { it is QRCodeDialog } }
        val dialog = drive.supportFragmentManager.fragments.filterIsInstance<QRCodeDialog>().single()
        // Compares the server point at four decimals: the GCJ-02 fix converted back must match the
        // BD-09 point where standAt put the driver.
        server { assertEquals("39.9151,116.4039", driver("1001")!!.points.single().carLoc.split(",").joinToString(",") { "%.4f".format(it.toDouble()) }) }
        val code = dialog.requireView().findViewById<ImageView>(R.id.iv_code)
        waitUntil { code.drawable != null }
        // the driver's id and the network time (the server's Date header, whole seconds)
        val (id, millis) = decode(code).split("-")
        assertEquals("1001", id)
        // The time must lie within one minute of the test's clock.
        assertTrue(Math.abs(millis.toLong() - System.currentTimeMillis()) < 60_000)
        val first = code.drawable
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.iv_refresh).visibility)
        val countDown = dialog.requireView().findViewById<TextView>(R.id.tv_count_down)
        waitUntil { countDown.text.isNotEmpty() }
        // Turns the mm:ss text into seconds.
        val secondsLeft = { countDown.text.split(":").let { (m, s) -> m.toInt() * 60 + s.toInt() } }
        val left = secondsLeft()
        // At first about three minutes remain, between 170 and 181 seconds.
        assertTrue(countDown.text.toString(), left in 170..181)

        // a new code each minute, the dialog closes after three
        idle(60)
        waitUntil { code.drawable !== first }
        assertEquals(left - 60, secondsLeft())
        // 60 + 125 = 185 seconds is past the three minutes, so the dialog has closed.
        idle(125)
        assertTrue(drive.supportFragmentManager.fragments.none { it is QRCodeDialog })
    }

    @Test
    fun selfReportWithoutARecentTraceOffersARetry() {
        val drive = openDrive()
        standAt()
        waitUntil { drive.orders.adapter != null }
        // The dialog is shown without the upload the button does, so no recent point exists.
        QRCodeDialog().show(drive.supportFragmentManager, null)
        idle(0)
        val dialog = drive.supportFragmentManager.fragments.filterIsInstance<QRCodeDialog>().single()
        val retry = dialog.requireView().findViewById<View>(R.id.iv_refresh)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals("二维码生成失败", ShadowToast.getTextOfLatestToast())

        // A point stamped now lets the retry succeed.
        server { driver("1001")!!.points += backend.Point("39.9151,116.4039", "0", "北京市", "3", null, backend.now()) }
        retry.performClick()
        waitUntil { dialog.requireView().findViewById<ImageView>(R.id.iv_code).drawable != null }
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun networkTimeIsNullWhileOffline() {
        val port = System.getProperty("https.proxyPort")
        // nothing answers on the way out
        System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            var answer: Calendar? = Calendar.getInstance()
            var answered = false
            // The callback gets null when no time could be fetched. The starting value is
            // non-null, so a call that never came would show.
            getNetTime { answer = it; answered = true }
            waitUntil { answered }
            assertEquals(null, answer)
        } finally {
            // The proxy setting is restored even if the wait fails.
            System.setProperty("https.proxyPort", port)
        }
    }

    @Test
    fun onlineTimeChartShowsTheMonth() {
        val drive = openDrive()
        standAt()
        waitUntil { drive.orders.adapter != null }
        drive.findViewById<View>(R.id.tv_duration).performClick()
        idle(0)
        // The chart dialog is a child fragment of one of the activity's fragments, so the child
        // managers are searched.
        val chartDialog = drive.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single { it is com.norvaria.driver.ui.widget.ChartDialog }
        val chart = chartDialog.requireView().findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.line_chart)
        waitUntil { chart.data != null }
        val entries = chart.data.dataSets.single().entries
        // There is one entry per day for 30 days, with today last.
        assertEquals(30, entries.size)
        // yesterday 180 min, the day before 95 (seed), today 0
        assertEquals(listOf(95f, 180f, 0f), entries.takeLast(3).map { it.y })
        val yesterday = java.text.SimpleDateFormat("MM-dd", java.util.Locale.US).format(java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L))
        // Index 28 sits before today's index 29, so it is labelled with yesterday's month and day.
        assertEquals(yesterday, chart.xAxis.valueFormatter.getFormattedValue(28f))
    }

    /** The heat-map point lists the map tab has given the map. */
    private fun heatMaps(map: MapFragment): List<List<*>> {
        // Reads a private field by name through reflection.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val amap = map.requireView().findViewById<com.amap.api.maps.MapView>(R.id.map_view).map
        // Gives one list per tile overlay, taken from each overlay's provider.
        return (amap.field("tileOverlays") as List<*>).map { it!!.field("tileProvider")!!.field("data") as List<*> }
    }

    @Test
    fun mapTabDrawsNearbyCarsAndRefreshesAfterTenMinutes() {
        // no car located in the last hour: the first load is empty
        server { driver("1006")!!.lastLocTime = 0 }
        val drive = openDrive()
        drive.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle(0)
        val map = drive.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        val refresh = map.requireView().findViewById<View>(R.id.fab_refresh)
        refresh.performClick()
        // Before any fix, the tab only reports that loading is under way.
        assertEquals("热力图加载中...", ShadowToast.getTextOfLatestToast())
        standAt()
        // Presses refresh until the answer is the ten-minute wait, which shows that the first load
        // has finished.
        waitUntil { refresh.performClick(); ShadowToast.getTextOfLatestToast() == "热力图：距下次刷新还需10分钟" }
        assertEquals(0, heatMaps(map).size)

        // 150 cars and the seeded online driver, in pages of 100, once the wait is over
        server {
            // 150 cars plus the seeded driver make 151 points, split into pages of 100 and 51.
            repeat(150) { i -> drivers += backend.Driver().apply { userId = "9$i"; city = "北京市"; lastLoc = "39.9${i % 10},116.4${i / 10}"; lastLocTime = backend.now() } }
            driver("1006")!!.lastLocTime = backend.now()
        }
        // the rule reads the wall clock: the last load is moved back instead
        val config = app.getSharedPreferences("config", Context.MODE_PRIVATE)
        // 600,000 ms is ten minutes, so the next refresh is allowed.
        config.edit().putLong("lastTraceRefreshTime", System.currentTimeMillis() - 600_000).apply()
        refresh.performClick()
        waitUntil { heatMaps(map).size == 2 }
        assertEquals(listOf(100, 51), heatMaps(map).map { it.size })

        // 125,000 ms ago leaves 7 min 55 s, shown rounded up as 8 minutes.
        config.edit().putLong("lastTraceRefreshTime", System.currentTimeMillis() - 125_000).apply()
        refresh.performClick()
        assertEquals("热力图：距下次刷新还需8分钟", ShadowToast.getTextOfLatestToast())
        config.edit().putLong("lastTraceRefreshTime", System.currentTimeMillis() - 600_000).apply()
        refresh.performClick()
        assertEquals("热力图刷新成功", ShadowToast.getTextOfLatestToast())
        // A successful refresh clears the old overlays at once and redraws them as the pages
        // arrive.
        assertEquals(0, heatMaps(map).size)
        waitUntil { heatMaps(map).size == 2 }
    }

    @Test
    fun distancesAreWrittenInMetresOrKilometres() {
        // Below 1000 the value is written in whole metres; from 1000 it is written in kilometres
        // with one decimal, so 12345 gives 12.3.
        assertEquals("850米", 850f.convertToKilometre())
        assertEquals("0米", 0f.convertToKilometre())
        assertEquals("1.0公里", 1000f.convertToKilometre())
        assertEquals("12.3公里", 12345f.convertToKilometre())
    }

    @Test
    fun coordinatesConvertBetweenTheMapAndTheServer() {
        // GCJ-02 of Tiananmen on the AMap side is about (39.9087, 116.3975); BD-09 puts it near (39.9150, 116.4040)
        val bd = CoordinateConverter.gcj02_To_Bd09(39.908692, 116.397477)
        assertEquals(39.9150, bd.latitude, 0.0005)
        assertEquals(116.4040, bd.longitude, 0.0005)
        // Converting back gives the starting point to within 0.00001 degrees.
        val back = CoordinateConverter.bd09_To_Gcj02(bd.latitude, bd.longitude)
        assertEquals(39.908692, back.latitude, 0.00001)
        assertEquals(116.397477, back.longitude, 0.00001)
    }
}
