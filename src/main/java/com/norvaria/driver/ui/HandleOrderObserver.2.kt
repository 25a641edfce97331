package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.myToast

/**
 * @see（更新订单费用Observer）
 */
internal class HandleOrderObserver(
        private val listener: InitViewListener,
        private val orderModel: OrderModel
) : Observer<HandleOrderModel> {
    override fun onChanged(t: HandleOrderModel?) {
        // Buttons are re-enabled first, whether the response is null or not.
        listener.activity.changeButtonState(true, false)
        if (t != null) {
            TrackManager.uploadToTrack(0)
            // The response fields are mapped by name changes: mileagePrice goes to mileageFee,
            // distancePrice to distanceFee, and durationPrice to waitFee. Any earlier extra fee is
            // cleared.
            orderModel.netsendsingle.run {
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
            // This runs after the fields are mutated, so observers of currentOrder see the new
            // fees and status.
            listener.activity.viewModel.currentOrder.updateOrder(orderModel)
        } else {
            listener.activity.myToast("网络错误,请稍候重试")
        }
    }
}
