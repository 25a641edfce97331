/*
 * Click handler that asks whether to go pick up the passenger; on OK it disables the button with
 * progress and requests pickup for the order's id, while Cancel only closes the dialog.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.alert

/**
 * 接乘
 */
class PickUpOrderClickListener(
    private val activity: JourneyActivity,
    private val orderModel: OrderModel
): (View) -> Unit {
    override fun invoke(v: View) {
        activity.alert(message = "现在去接乘客吗?", title = "前往接乘") {
            positiveButton(android.R.string.ok) {
                activity.changeButtonState(buttonEnabled = false, showProgress = true)

                activity.viewModel.pickUpPassenger(orderModel.netsendsingle.id!!)
            }
            negativeButton(android.R.string.cancel) {  }
        }.show()
    }
}
