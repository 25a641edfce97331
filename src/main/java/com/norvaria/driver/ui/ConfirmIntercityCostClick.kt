/*
 * Click handler that switches the button state and sends the order id with its current addFee, so
 * any surcharge entered earlier goes with the cost.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel

class ConfirmIntercityCostClick(
    private val outer: InitViewListener,
    private val orderModel: OrderModel,
) : (View) -> Unit {
    override fun invoke(it: View) {
        outer.activity.run {
            changeButtonState(false, true)
            viewModel.confirmIntercityCost(orderModel.netsendsingle.id!!, orderModel.netsendsingle.addFee)
        }
    }
}
