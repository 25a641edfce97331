/*
 * Opens an input dialog for a surcharge, stores the entered value as the order's addFee and
 * refreshes the cost view, with no network call here.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.widget.InputDialog

class SurchargeClick(
    private val outer: InitViewListener,
    private val orderModel: OrderModel,
) {
    suspend operator fun invoke(view: View) {
        InputDialog.newInstance("附加费") {
            orderModel.netsendsingle.addFee = it
            outer.activity.updateCostUI(orderModel.netsendsingle)
        }.show(outer.activity.supportFragmentManager, "")
    }
}
