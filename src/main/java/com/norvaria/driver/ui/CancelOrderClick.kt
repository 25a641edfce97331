/*
 * Shows a "cancel trip" confirmation alert and asks the activity's view model to cancel the order
 * only when OK is pressed.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.alert

class CancelOrderClick(
    private val owner: InitViewListener,
    private val orderModel: OrderModel) {
    suspend fun onClick(view : View) {
        owner.activity.alert("确认取消本次订单吗?", "取消行程"){
            positiveButton(android.R.string.ok) {
                // The order id must be non-null here, or the `!!` throws.
                owner.activity.viewModel.cancelOrder(orderModel.netsendsingle.id!!)
            }
        }.show()
    }
}
