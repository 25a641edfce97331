/*
 * Opens EvaluateActivity on its PAGE_EVALUATED page with this order's id as an extra. It mirrors
 * EvaluatePage0Click except for the page value.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.startActivity

class EvaluatePage1Click(
    private val owner: InitViewListener,
    private val orderModel: OrderModel) : (View) -> Unit {
    override fun invoke(view: View) {
        owner.activity.startActivity<EvaluateActivity>(EvaluateActivity.PAGE to EvaluateActivity.PAGE_EVALUATED, EvaluateActivity.ORDER_ID to orderModel.netsendsingle.id)
    }
}
