/*
 * Robolectric tests of the driving-options screen and of intercity class rows on the home screen.
 * The first test publishes an intercity journey for driver 1002: it picks a line from the routes
 * dialog, swaps its ends, and trips the seat-count and departure-time checks before a save
 * succeeds. It then reopens the screen and changes the seats under the same route id. The second
 * test checks that an in-city driver's real-time or booked choice is stored in order_flag and
 * shown again. The third shows that a return class row refuses to depart until its passenger's
 * order is paid.
 */
package com.norvaria.driver

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvaria.driver.ui.DriveActivity
import com.norvaria.driver.ui.DriveOptionsActivity
import com.norvaria.driver.ui.widget.DatePickerDialog
import com.norvaria.driver.ui.widget.RoutesDialog
import com.norvaria.driver.viewmodel.data.JourneyStateData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class IntercityTest : JourneyTestBase() {

    /**
     * Builds a new options screen on each call, so reopening reads the state the last save left.
     */
    private fun options() = Robolectric.buildActivity(DriveOptionsActivity::class.java).setup().get()

    private fun DriveOptionsActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling runs what the click posted, such as a dialog or fragment transaction, before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the departure [days] from today in the date-time picker. */
    private fun DriveOptionsActivity.pickTime(days: Int) {
        click(R.id.tv_time)
        // single() fails if the picker dialog did not open, or opened twice.
        val picker = supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().single().requireView()
        (picker.findViewById<ViewGroup>(R.id.date_view).getChildAt(0) as NumberPicker).value = days
        // The first column of the date view is the day offset from today; confirming writes the
        // chosen day and time into tv_time, which the saved goTime mirrors below.
        picker.findViewById<View>(R.id.btn_confirm).performClick()
    }

    private fun save(options: DriveOptionsActivity, toast: String) {
        options.click(R.id.btn_save)
        // Waits for the exact validation message, so each failed save is told apart from the
        // others.
        waitUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun publishThenModifyAJourney() {
        logIn("1002", 6)
        var options = fromHome(R.id.tv_drive_options, DriveOptionsActivity::class.java)
        // no journey yet; the lines loaded
        waitUntil { options.text(R.id.btn_save) == "发布行程" && !ShadowDialog.getLatestDialog().isShowing }

        // a line from the list, turned the other way, a time and the seats
        options.click(R.id.tv_area_from)
        // The routes list inside the only open RoutesDialog.
        val lines = options.supportFragmentManager.fragments.filterIsInstance<RoutesDialog>().single().requireView().findViewById<RecyclerView>(R.id.rv_opened_route)
        waitUntil { lines.row(0) != null }
        // The first line runs between the two cities at 45 per seat; btn_convert then swaps its
        // ends.
        assertEquals(listOf("北京", "天津", "￥45元/座"), listOf(R.id.tv_start, R.id.tv_end, R.id.tv_price).map { lines.row(0)!!.findViewById<TextView>(it).text.toString() })
        lines.row(0)!!.performClick()
        options.click(R.id.btn_convert)
        assertEquals(listOf("天津", "北京"), listOf(options.text(R.id.tv_area_from), options.text(R.id.tv_area_to)))
        options.pickTime(0)
        options.findViewById<EditText>(R.id.et_num).setText("7")
        // Seven seats is outside the allowed 1 to 6, so saving stops at the seat check.
        save(options, "请输入1-6之间的座位数量")
        options.findViewById<EditText>(R.id.et_num).setText("3")
        // With three seats the next check refuses a departure today less than half an hour away;
        // picking tomorrow clears it.
        save(options, "请发布半小时以后的行程")
        options.pickTime(1)
        options.click(R.id.btn_save)
        waitUntil { options.isFinishing }
        // Publishing sets JourneyStateData to true; the server journey stores the line id, the
        // swapped ends, the shown time with seconds appended, and the seats as text.
        assertEquals(true, JourneyStateData.value)
        val journey = Backend.state.driver("1002")!!.journey!!
        assertEquals(listOf("L1", "天津", "北京", options.text(R.id.tv_time) + ":00", "3"),
            journey.run { listOf(lineId, startLocation, endLocation, goTime, seatNum) })

        // modified: the journey shown again, kept under its id with the new seats
        options = options()
        // The button text shows the screen found an existing journey.
        waitUntil { options.text(R.id.btn_save) == "修改行程" }
        assertEquals(listOf("天津", "北京", "3"), listOf(options.text(R.id.tv_area_from), options.text(R.id.tv_area_to), options.text(R.id.et_num)))
        options.findViewById<EditText>(R.id.et_num).setText("5")
        options.click(R.id.btn_save)
        waitUntil { options.isFinishing }
        // The change keeps the same routeId; only the seat count differs.
        assertEquals(listOf(journey.routeId, "5"), Backend.state.driver("1002")!!.journey!!.run { listOf(routeId, seatNum) })
    }

    @Test
    fun inCityDriversKeepTheRealTimeOrBookedChoice() {
        logIn("1001", 4)
        // With order_flag 0, the real-time option starts checked.
        DriverApp.preferences.put("order_flag", 0)
        var options = options()
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.group_in_city).visibility)
        assertTrue(options.findViewById<RadioButton>(R.id.rb_real_time).isChecked)
        options.click(R.id.rb_book_order)
        options.click(R.id.btn_save)
        waitUntil { options.isFinishing }
        // Picking booked and saving stores 1, which the next screen reads back as its checked
        // choice.
        assertEquals(1, DriverApp.preferences.getInt("order_flag", 0))
        options = options()
        assertTrue(options.findViewById<RadioButton>(R.id.rb_book_order).isChecked)
    }

    @Test
    fun returnClassRowDepartsOnceEveryPassengerHasPaid() {
        online("1002", 6, 39.1422, 117.2170)
        // Runs synchronously, so the class exists on the server before the booking order is
        // created.
        DriverApp.http.reportClass("3", 2).execute()
        val id = Backend.createOrder(39.1422, 117.2170, bookType = 6)
        val drive = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        val rows = drive.findViewById<RecyclerView>(R.id.rv_orders)
        // Reads the second row's start, end, seat and action texts; it is a lambda, so each call
        // rereads the current row.
        val row = { rows.row(1)!!.let { r -> listOf(R.id.tv_start, R.id.tv_end, R.id.tv_seat, R.id.btn_depart).map { r.findViewById<TextView>(it).text.toString() } } }
        waitUntil { (rows.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true }
        // the return class runs from the route's end
        assertEquals(listOf("天津站", "北京南站", "【1/4座】", "发车"), row())

        rows.row(1)!!.findViewById<View>(R.id.btn_depart).performClick()
        confirm()
        // Departure is refused while the passenger has not paid, and the class status stays 0.
        waitUntil { ShadowToast.getTextOfLatestToast() == "有乘客尚未完成支付，无法发车" }
        assertEquals(0, Backend.state.classes.single().cstatus)
        synchronized(Backend) { order(id).status = 31 }
        Backend.pay(id)
        rows.row(1)!!.findViewById<View>(R.id.btn_depart).performClick()
        confirm()
        // Once the order is paid, departing turns the button into the arrival action and sets the
        // class status to 1.
        waitUntil { row().last() == "确认到达" }
        assertEquals(1, Backend.state.classes.single().cstatus)
    }
}
