/*
 * Click handler that switches the button state, then asks the view model to record arrival at the
 * start point for this order.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel

class ArrivedStartClick(private val outer: InitViewListener, private val orderModel: OrderModel) :
    (View) -> Unit {
    override fun invoke(it: View) {
        //按钮状态控制（loading）
        outer.activity.changeButtonState(false, true)
        outer.activity.viewModel.arrivedStart(orderModel.netsendsingle.id!!)
    }
}
