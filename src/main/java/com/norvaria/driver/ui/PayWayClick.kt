/*
 * Click handler that settles an order's payment. When the stored driver_type config is 4, it shows
 * a popup anchored to btn_update_order, not to the clicked view, offering online or offline
 * payment. Any other value goes straight to the online confirmCost call, including a missing key,
 * which reads as -1. Online payment disables the buttons and sends the order id, a ctrlCash flag
 * derived from userType, and the stored addFee.
 */
package com.norvaria.driver.ui

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import com.norvaria.driver.R
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.getDriveConfig

/**
 * @see（支付类型点击）
 */
internal class PayWayClick(
        private val listener: InitViewListener,
        private val orderModel: OrderModel
) : (View) -> Unit {

    override fun invoke(v: View) {
        if (listener.activity.getDriveConfig().getInt("driver_type", -1) == 4) {
            //driver_type为4时可选择线下收款或线上支付
            val pop = PopupMenu(listener.activity, listener.activity.findViewById<RelativeLayout>(R.id.btn_update_order))
            pop.inflate(R.menu.menu_payway_pop)
            pop.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(it: MenuItem): Boolean {
                    when (it.itemId) {
                        R.id.pay_online -> {
                            listener.activity.changeButtonState(false, true)
                            // userType 1 or 2 gives ctrlCash 0, 3 or 4 gives 1, and anything else
                            // gives 0, so userType 3 sends 1. The else branch below repeats this
                            // mapping, so both copies must stay in step.
                            var ctrlCash = when (orderModel.netsendsingle.userType) {
                                1, 2 -> 0
                                3, 4 -> 1
                                else -> 0
                            }
                            listener.activity.viewModel.confirmCost(
                                orderModel.netsendsingle.id!!,
                                ctrlCash,
                                orderModel.netsendsingle.addFee)
                        }
                        R.id.pay_offonline -> {
                            // The offline choice sends only the order id and leaves the buttons
                            // enabled.
                            listener.activity.viewModel.payOffline(orderModel.netsendsingle.id!!)
                        }
                        else -> {
                        }
                    }

                    // Returning true marks every menu click as handled, including ids that neither
                    // branch matches.
                    return true
                }

            })
            pop.show()
        } else {
            listener.activity.changeButtonState(false, true)
            var ctrlCash = when (orderModel.netsendsingle.userType) {
                1, 2 -> 0
                3, 4 -> 1
                else -> 0
            }
            listener.activity.viewModel.confirmCost(
                orderModel.netsendsingle.id!!,
                ctrlCash,
                orderModel.netsendsingle.addFee)
        }
    }
}
