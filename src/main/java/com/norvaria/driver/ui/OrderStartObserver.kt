/*
 * Handles the start-trip result: a null or nonzero code only re-enables the button, while 0 also
 * stops the waiting timer, announces the start by speech, marks the order status 4 with the
 * current local time as its start time and republishes it.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.OrderModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 处理开始行程的结果，结果为0时表示行程已开始
 */
class OrderStartObserver(
    private val activity: JourneyActivity,
    private val orderModel: OrderModel
): Observer<Int> {
    override fun onChanged(t: Int?) {
        if (t == null || t != 0) {
            activity.changeButtonState(buttonEnabled = true, showProgress = false)
        } else {
            activity.changeButtonState(buttonEnabled = true, showProgress = false)

            // The waiting timer may be absent, in which case nothing is cancelled.
            activity.waitTimer?.cancel()
            DriverApp.speechSynthesizer?.startSpeaking("行程已开始,为了您和乘客的安全,请系好安全带", null)
            //设置乘客订单状态为行程中 并将这个变化反馈到ui界面
            orderModel.netsendsingle.status = 4
            // The result carries no start time; the trip's end reads it, so it is set here.
            orderModel.netsendsingle.startTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            activity.viewModel.currentOrder.updateOrder(orderModel)
        }
    }
}
