/*
 * Calls changeButtonState(false, true) on the activity, then asks the view model to confirm
 * receipt of this order's id.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel

class ConfirmReceiptClick (
    private val owner: InitViewListener,
    private val orderModel: OrderModel) : (View) -> Unit {
    override fun invoke(v: View) {
        owner.activity.changeButtonState(false, true)
        owner.activity.viewModel.confirmReceipt(orderModel.netsendsingle.id!!)
    }
}
