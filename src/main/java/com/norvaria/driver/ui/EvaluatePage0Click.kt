/*
 * Opens EvaluateActivity on its PAGE_EVALUATE page with this order's id as an extra.
 * EvaluatePage1Click differs only by passing PAGE_EVALUATED.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.startActivity

class EvaluatePage0Click(
    private val owner: InitViewListener,
    private val orderModel: OrderModel) : (View) -> Unit {
    override fun invoke(view : View) {
        owner.activity.startActivity<EvaluateActivity>(EvaluateActivity.PAGE to EvaluateActivity.PAGE_EVALUATE, EvaluateActivity.ORDER_ID to orderModel.netsendsingle.id)
    }
}
