/*
 * Treats a result of exactly 0 as success: the button is restored, the wait timer is stopped and
 * the new status is saved.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.model.OrderModel

class ConfirmIntercityCostObserver(
    private val outer: InitViewListener,
    private val orderModel: OrderModel
) : Observer<Int> {
    override fun onChanged(it: Int?) {
        if (it == 0) {
            outer.activity.changeButtonState(true, false)
            outer.activity.waitTimer?.cancel()
            orderModel.netsendsingle.status = 31
            outer.activity.viewModel.currentOrder.updateOrder(orderModel)
        } else {
            outer.activity.changeButtonState(true, false)
        }
    }
}
