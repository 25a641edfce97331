/*
 * Handles the response to the arrival-at-start request. The button state is restored first,
 * whatever the result. A non-null result is announced by speech, copied into the order and saved
 * through currentOrder, while null only shows a network error toast.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.toChinese

class ArrivedStartObserver(private val outer: InitViewListener, private val orderModel: OrderModel) :
    Observer<HandleOrderModel> {
    override fun onChanged(it: HandleOrderModel?) {
        outer.activity.changeButtonState(true, false)
        if (it != null) {
            // Reads out the last four phone digits for the driver to check; a missing phone is
            // left out.
            DriverApp.speechSynthesizer?.startSpeaking(
                "已到达乘客起点，请注意核对手机尾号为${orderModel.user?.userphone?.takeLast(4)
                    ?.toChinese().orEmpty()}的乘客乘车。", null
            )
            // Status and arrival time are written before updateOrder so that the saved order
            // carries both.
            orderModel.netsendsingle.status = 33
            orderModel.netsendsingle.arrivedTime = it.arrivedTime
            outer.activity.viewModel.currentOrder.updateOrder(orderModel)
        } else {
            outer.activity.myToast("网络错误")
        }
    }
}
