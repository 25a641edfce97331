/*
 * Observes a handle-order result and re-enables the action button before acting on it. Without a
 * bound order, success sets the current order's state to 3; with one, success copies the result's
 * fees, times and mileage into that order and republishes it. A null result only shows a
 * network-error toast.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.myToast

/**
 * 处理接乘结果，成功后更新当前订单状态
 * Given the order, it is instead the end-of-trip observer (更新订单费用Observer).
 */
class HandleOrderObserver(private val activity: JourneyActivity, private val orderModel: OrderModel? = null): Observer<HandleOrderModel> {

    /**
     * Lets view setup build the order-bound variant by borrowing the listener's activity.
     */
    internal constructor(listener: InitViewListener, orderModel: OrderModel) : this(listener.activity, orderModel)

    override fun onChanged(t: HandleOrderModel?) {
        if (orderModel != null) return onReached(t, orderModel)
        activity.changeButtonState(buttonEnabled = true, showProgress = false)
        if (t != null) {
            activity.viewModel.currentOrder.updateState(3)
        } else {
            activity.myToast("网络错误")
        }
    }

    private fun onReached(t: HandleOrderModel?, orderModel: OrderModel) {
        activity.changeButtonState(true, false)
        if (t != null) {
            TrackManager.uploadToTrack(0)
            orderModel.netsendsingle.run {
                // Status becomes 42 and the add fee is reset to 0 before the whole order is pushed
                // back to the view model.
                status = 42
                basePrice = t.basePrice
                mileageFee = t.mileagePrice
                distanceFee = t.distancePrice
                waitFee = t.durationPrice
                startTime = t.startTime
                arriveTime = t.arriveTime
                distance = t.mileage
                addFee = 0f
            }
            activity.viewModel.currentOrder.updateOrder(orderModel)
        } else {
            activity.myToast("网络错误,请稍候重试")
        }
    }
}
