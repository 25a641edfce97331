/*
 * Robolectric tests of the driver's passenger-evaluation flow, run against the in-process Backend.
 * The first test stores a passenger rating and opens the trip screen from the order's server JSON.
 * It follows the trip button into the evaluation screen, submits stars, labels and text, then
 * checks the stored order and both evaluations on the evaluated page. The second test opens the
 * screen straight from an intent, for an order the server refuses to evaluate again, and checks
 * the star words, the three-label limit, the length counter and the refusal. Every read of
 * Backend.state here happens under the Backend lock.
 */
package com.norvaria.driver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.Gson
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.EvaluateActivity
import com.norvaria.driver.ui.EvaluateFragment
import com.norvaria.driver.ui.EvaluatedFragment
import com.norvaria.driver.ui.JourneyActivity
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class EvaluateTest : AppTest() {

    /**
     * Controller of the trip screen opened by openTrip, kept so closeTrip can tear it down; it
     * stays null in tests that never open one.
     */
    private var trip: ActivityController<JourneyActivity>? = null

    /** Stops the trip screen's order poll, which would outlive the test. */
    @After
    fun closeTrip() {
        trip?.pause()?.stop()?.destroy()
    }

    private fun openTrip(orderId: String): JourneyActivity {
        // Turns the backend's order record into the app's OrderModel by round-tripping it through
        // JSON with Gson; the read takes the Backend lock like every other read of its state.
        val json = synchronized(Backend) { Backend.state.json(Backend.state.orders.first { it.id == orderId }) }
        CurrentOrderData.updateOrder(Gson().fromJson(json, OrderModel::class.java))
        // setup() runs the activity through create, start and resume; the controller is stored
        // before returning, so closeTrip sees it even if a later assertion fails.
        return Robolectric.buildActivity(JourneyActivity::class.java).setup().also { trip = it }.get()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(EvaluateActivity::class.java, intent).setup().get()

    /**
     * The fragment currently in the container, used to tell the form page from the evaluated page;
     * the !! fails the test if none is attached.
     */
    private fun EvaluateActivity.page() = supportFragmentManager.findFragmentById(R.id.fl_container)!!

    /**
     * Finds the label chip at adapter position i; the !! fails the test at once if that row has no
     * view holder.
     */
    private fun EvaluateActivity.label(i: Int) =
        findViewById<RecyclerView>(R.id.rv_labels).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<CheckedTextView>(R.id.label)

    /**
     * True once the label adapter holds four labels, the count both tests rely on when indexing
     * positions 0 to 3.
     */
    private fun EvaluateActivity.labelsShown() = findViewById<RecyclerView>(R.id.rv_labels).adapter?.itemCount == 4

    @Test
    fun evaluateThePassengerThenSeeBothEvaluations() {
        logIn()
        // Stores the passenger's side of the evaluation first, so the evaluated page has both
        // sides to show.
        Backend.rate("3004", 4, "师傅很好", listOf("车内整洁"))
        val journey = openTrip("3004")
        // On this order the trip button starts the evaluation screen; the intent it started is
        // reused below instead of one built by hand.
        journey.findViewById<View>(R.id.btn_update_order).performClick()
        val evaluate = open(shadowOf(journey).nextStartedActivity)
        waitUntil { evaluate.labelsShown() }

        // Third star, then the first two labels; the server check below expects impression 3 and
        // those two labels.
        evaluate.findViewById<View>(R.id.star_3).performClick()
        evaluate.label(0).performClick()
        evaluate.label(1).performClick()
        evaluate.findViewById<EditText>(R.id.et_content).setText("乘客很有礼貌")
        evaluate.findViewById<View>(R.id.btn_submit).performClick()
        // Waiting on the user name as well ensures the evaluated page has loaded its data, not
        // just replaced the fragment.
        waitUntil { evaluate.page() is EvaluatedFragment && evaluate.text(R.id.tv_name_user) == "张先生" }

        synchronized(Backend) {
            val o = Backend.state.orders.first { it.id == "3004" }
            // Checks the server copy: status 9, impression 3 from the third star, the typed text,
            // and the two picked labels joined by a comma in list order.
            assertEquals(listOf<Any?>(9, 3, "乘客很有礼貌", "准时,礼貌"), listOf(o.status, o.ownerImpression, o.ownerLable, o.ownerBq))
        }
        assertEquals("王师傅", evaluate.text(R.id.tv_name_owner))
        // The shown content is wrapped in quotation marks on both sides.
        assertEquals("”乘客很有礼貌”", evaluate.text(R.id.tv_content_owner))
        assertEquals(listOf("准时", "礼貌"), listOf(evaluate.text(R.id.tv_label_1_owner), evaluate.text(R.id.tv_label_2_owner)))
        assertEquals("”师傅很好”", evaluate.text(R.id.tv_content_user))
        assertEquals("车内整洁", evaluate.text(R.id.tv_label_1_user))
        assertEquals(View.VISIBLE, evaluate.findViewById<View>(R.id.ll_user_star).visibility)

        // The bottom bar switches between the two evaluations and its hint flips on each click, so
        // two clicks bring back the starting hint.
        assertEquals("点击查看Ta的评价", evaluate.text(R.id.bottom_hint))
        evaluate.findViewById<View>(R.id.bottom).performClick()
        waitUntil { evaluate.text(R.id.bottom_hint) == "点击查看我的评价" }
        evaluate.findViewById<View>(R.id.bottom).performClick()
        waitUntil { evaluate.text(R.id.bottom_hint) == "点击查看Ta的评价" }
        // The trip screen below moves on to showing the evaluations
        assertEquals("查看评价", journey.findViewById<TextView>(R.id.tv_update_order).text.toString())
    }

    @Test
    fun starWordsLabelLimitCommentCounterAndRefusedSubmit() {
        logIn()
        // 3003 is already evaluated by both sides, so the server refuses another evaluation
        val evaluate = open(Intent(DriverApp.instance, EvaluateActivity::class.java).putExtra("page", 0).putExtra("order_id", "3003"))
        // Opening with page 0 lands on the form, so the label list loads just as it does on the
        // trip path.
        waitUntil { evaluate.labelsShown() }

        // Before any star is tapped, the description equals the one star 5 gives below, so the
        // form starts at five stars.
        assertEquals("无可挑剔", evaluate.text(R.id.tv_desc))
        val words = listOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5).map {
            evaluate.findViewById<View>(it).performClick()
            // Idling the main looper lets the click's posted update reach the description before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle()
            evaluate.text(R.id.tv_desc)
        }
        assertEquals(listOf("差", "一般", "比较满意", "非常满意", "无可挑剔"), words)

        (0..3).forEach { evaluate.label(it).performClick() }
        // The fourth pick is refused with a toast because three labels are already checked.
        assertEquals(listOf(true, true, true, false), (0..3).map { evaluate.label(it).isChecked })
        assertEquals("最多选择3个标签", ShadowToast.getTextOfLatestToast())
        // Unchecking label 0 frees a slot, so label 3 can now be checked: three stay selected,
        // just a different three.
        evaluate.label(0).performClick()
        evaluate.label(3).performClick()
        assertEquals(listOf(false, true, true, true), (0..3).map { evaluate.label(it).isChecked })

        val content = evaluate.findViewById<EditText>(R.id.et_content)
        // The counter only shows while the field has focus.
        content.requestFocus()
        assertEquals(View.VISIBLE, evaluate.findViewById<View>(R.id.tv_length).visibility)
        val counter = listOf("abc", "abcdef", "").map {
            content.setText(it)
            shadowOf(Looper.getMainLooper()).idle()
            evaluate.text(R.id.tv_length)
        }
        // 3 characters report 2 short of the 5-character minimum, 6 characters report 6 out of
        // 200, and empty text shows the 5 to 200 range.
        assertEquals(listOf("还差2个字", "6/200", "5-200字"), counter)

        evaluate.findViewById<View>(R.id.btn_submit).performClick()
        // The refusal arrives as the generic network-error toast, not as a server message.
        waitUntil { ShadowToast.getTextOfLatestToast() == DriverApp.instance.getString(R.string.net_error) }
        // A refused submit keeps the form page and leaves the stored labels as they were.
        assertTrue(evaluate.page() is EvaluateFragment)
        assertEquals("准时,礼貌", synchronized(Backend) { Backend.state.orders.first { it.id == "3003" }.ownerBq })
    }
}
