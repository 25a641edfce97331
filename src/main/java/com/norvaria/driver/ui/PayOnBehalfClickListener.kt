/*
 * Click handler that asks the driver to confirm paying the fare on the passenger's behalf;
 * confirming disables the button, shows progress and asks the view model to pay for this order's
 * id.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.alert

/**
 * 代支付车费
 */
class PayOnBehalfClickListener(
    private val activity: JourneyActivity,
    private val orderModel: OrderModel
): (View) -> Unit {
    override fun invoke(v: View) {
        activity.alert(message = "请确认该乘客已线下支付车费,代支付后将从您的账户中扣除相应余额。", title = "代支付车费") {
            positiveButton(android.R.string.ok) {
                activity.changeButtonState(buttonEnabled = false, showProgress = true)

                activity.viewModel.behalfPay(orderModel.netsendsingle.id!!)
            }
            negativeButton(android.R.string.cancel) {  }
        }.show()
    }
}
