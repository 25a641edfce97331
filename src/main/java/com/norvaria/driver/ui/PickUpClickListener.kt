package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.alert

/**
 * 点击picUp按钮时的点击事件处理
 */
class PickUpClickListener(
    private val activity: JourneyActivity,
    private val orderModel: OrderModel
): (View) -> Unit {
    override fun invoke(v: View) {
        activity.alert(title = "前往接乘",
            message = "现在去接乘客吗?") {
            positiveButton(android.R.string.ok) {
                // Buttons switch before the request so pick-up cannot be sent twice;
                // HandleOrderObserver restores them when a result arrives.
                activity.changeButtonState(pickUpEnable = false, payOnBehalfEnable = true)

                // Throws if the order has no id.
                activity.viewModel.pickUpPassenger(orderModel.netsendsingle.id!!)
            }
            negativeButton(android.R.string.cancel) { }
        }.show()
    }
}
