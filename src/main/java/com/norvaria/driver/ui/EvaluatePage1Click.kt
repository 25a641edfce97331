package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.startActivity

class EvaluatePage1Click(
    private val owner: JourneyActivityInitView2,
    private val orderModel: OrderModel) : (View) -> Unit {
    override fun invoke(p0: View) {
        // Differs from EvaluatePage0Click only in passing page 1 to EvaluateActivity.
        owner.activity.startActivity<EvaluateActivity>("page" to 1, "order_id" to orderModel.netsendsingle.id)
    }
}
