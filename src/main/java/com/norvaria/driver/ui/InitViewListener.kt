/*
 * Observes the current order and, on each change, redraws the journey page from order.status. It
 * sets the passenger and route text, which buttons are shown, the cost panel, the title and what
 * the navigation and main buttons do. Each listed status picks the title and the main button's
 * handler through updateButton, and any unlisted status hides that button. Status 33 also restarts
 * the activity's waitTimer so the time waited refreshes once a minute.
 */
package com.norvaria.driver.ui

import android.view.View
import androidx.lifecycle.Observer
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.convert2Gcj02LatLng
import kotlinx.android.synthetic.main.activity_journey.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Redraws the trip page for the order's current status and sets each button's handler.
 */
class InitViewListener(val activity: JourneyActivity) : Observer<OrderModel> {

    override fun onChanged(orderModel: OrderModel?) {
        // A null order leaves the page as it was.
        if (orderModel == null) return
        // The listener itself is passed to the click handlers, which reach the activity through
        // its activity property.
        val owner = this
        val order = orderModel.netsendsingle
        val status = order.status
        // An intercity order
        val intercity = order.bookType == 6
        // Both points are read with !!, so an order without a start or end point throws here
        // before anything is drawn.
        val startP = order.startPoint!!.convert2Gcj02LatLng()
        val endP = order.endPoint!!.convert2Gcj02LatLng()
        activity.run {
            // takeLast(4) of a shorter number gives the whole number, and a missing phone leaves
            // only the prefix.
            tv_passenger.text = "乘客 尾号${orderModel.user?.userphone?.takeLast(4).orEmpty()}"
            tv_start.text = order.startLocation
            tv_end.text = order.endLocation
            // Cancel stays visible only before the trip starts, which means statuses 0, 3 and 33.
            btn_cancel.visibility = if (status in listOf(0, 3, 33)) View.VISIBLE else View.GONE
            btn_navi.visibility = if (status in listOf(0, 3, 33, 31, 4)) View.VISIBLE else View.GONE
            // && binds tighter than ||, so the button shows at status 42 or for an intercity order
            // at 33; an intercity order at 31 hides it.
            btn_add_fee.visibility = if (status == 42 || intercity && status == 33) View.VISIBLE else View.GONE
            // The cost panel shows from status 42 onward, and for intercity orders also at 33 and
            // 31, where the cost is settled before the trip.
            ll_cost.visibility =
                if (status in listOf(42, 5, 6, 7, 8, 9) || intercity && (status == 33 || status == 31)) View.VISIBLE else View.GONE
            btn_update_order.visibility = View.VISIBLE
            // This runs for every status, so the fee text is already current when the panel
            // becomes visible.
            updateCostUI(order)
            when (status) {
                0 -> {
                    tv_title.text = "等待接乘"
                    btn_navi.onClick { OpenNaviClick(owner, startP).onClick(it!!) }
                    updateButton("前往接乘", PickUpOrderClickListener(this@run, orderModel))
                }
                3 -> {
                    tv_title.text = "前往乘客起点"
                    btn_navi.onClick { OpenNaviClick(owner, startP).onClick(it!!) }
                    updateButton("到达乘客起点", ArrivedStartClick(owner, orderModel))
                }
                33 -> {
                    // Waiting for the passenger: the title shows the time waited, once a minute
                    waitTimer?.cancel()
                    // The earlier timer is cancelled first, so a repeated update at status 33
                    // replaces the timer rather than adding a second one; the first tick runs at
                    // once and counts from order.arrivedTime.
                    waitTimer = Timer().apply {
                        schedule(ArrivedTimerTask(this@run, Ref.LongRef().apply { element = order.arrivedTime }), 0, 60 * 1000L)
                    }
                    btn_navi.onClick { OpenNaviClick(owner, startP).onClick(it!!) }
                    // Intercity orders get the surcharge button and confirm their cost while
                    // waiting; other orders start the trip from here.
                    if (intercity) {
                        btn_add_fee.onClick { SurchargeClick(owner, orderModel)(it!!) }
                        updateButton("确认费用", ConfirmIntercityCostClick(owner, orderModel))
                    } else {
                        updateButton("开始行程", StartTripClick(owner, orderModel))
                    }
                }
                31 -> {
                    tv_title.text = "等待乘客支付"
                    // From status 31 on, navigation leads to the end point rather than the pick-up
                    // point.
                    btn_navi.onClick(handler = OpenNaviAction(this@run, endP))
                    updateButton("代支付车费", PayOnBehalfClickListener(this@run, orderModel))
                }
                4 -> {
                    tv_title.text = "行程中"
                    btn_navi.onClick(handler = OpenNaviAction(this@run, endP))
                    updateButton("结束行程", EndTripClick(owner, orderModel))
                }
                42 -> {
                    tv_title.text = "确认行程费用"
                    btn_add_fee.onClick(handler = AddFeeClick(owner, orderModel))
                    updateButton("确认费用", PayWayClick(owner, orderModel))
                }
                5 -> {
                    tv_title.text = "等待乘客支付"
                    updateButton("确认收款", ConfirmReceiptClick(owner, orderModel))
                }
                6 -> {
                    tv_title.text = "待评价"
                    updateButton("评价乘客", EvaluatePage0Click(owner, orderModel))
                }
                7 -> {
                    tv_title.text = "待评价"
                    updateButton("评价乘客", EvaluatePage0Click(owner, orderModel))
                }
                // Statuses 8 and 9 both show the finished page with the review view.
                8, 9 -> {
                    tv_title.text = "已完成"
                    updateButton("查看评价", EvaluatePage1Click(owner, orderModel))
                }
                else -> {
                    // Any other status clears the title and hides the main button; the visibility
                    // of the other buttons was already set above.
                    tv_title.text = ""
                    btn_update_order.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets the main button's label and replaces its click handler, so the handler from the
     * previous status no longer runs.
     */
    private fun updateButton(text: String, click: (View) -> Unit) {
        activity.tv_update_order.text = text
        activity.btn_update_order.setOnClickListener(click)
    }
}
