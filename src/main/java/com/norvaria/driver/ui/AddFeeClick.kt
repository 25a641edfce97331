/*
 * Click handler, usable as a suspend coroutine lambda, that asks for an extra fee through
 * InputDialog and stores the entered Float on the order.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.widget.InputDialog
import kotlinx.coroutines.CoroutineScope

/**
 * @see（添加附加费点击）
 */
internal class AddFeeClick(
        private val listener: InitViewListener,
        private val orderModel: OrderModel
) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, it: View?) {
        InputDialog.newInstance("附加费") { value: Float ->
            orderModel.netsendsingle.addFee = value
            // The fee written above is what PayWayClick later sends as addFee in confirmCost, and
            // updateOrder hands the changed model to the current order.
            listener.activity.viewModel.currentOrder.updateOrder(orderModel)
        }.show(listener.activity.supportFragmentManager, "")
    }
}
