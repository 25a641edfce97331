/*
 * Handles the response to the boarding confirmation by restoring the button state. On a non-null
 * result it stops the wait timer, announces the trip start, stores the status and start time, and
 * then saves the order.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.myToast

class ConfirmAboardObserver(
    private val outer: InitViewListener,
    private val orderModel: OrderModel
) : Observer<HandleOrderModel> {
    override fun onChanged(it: HandleOrderModel?) {
        outer.activity.changeButtonState(true, false)
        if (it != null) {
            outer.activity.waitTimer?.cancel()
            DriverApp.speechSynthesizer?.startSpeaking("行程已开始,为了您和乘客的安全,请系好安全带", null)
            orderModel.netsendsingle.status = 4
            orderModel.netsendsingle.startTime = it.startTime
            outer.activity.viewModel.currentOrder.updateOrder(orderModel)
        } else {
            // On null the wait timer is not cancelled and keeps running.
            outer.activity.myToast("网络错误")
        }
    }
}
