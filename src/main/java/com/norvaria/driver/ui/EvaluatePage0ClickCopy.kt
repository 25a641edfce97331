package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.model.OrderModel
import org.jetbrains.anko.startActivity

class EvaluatePage0ClickCopy (
    private val owner: JourneyActivityInitView2,
    private val orderModel: OrderModel) : (View) -> Unit {
    override fun invoke(view : View) {
        // Same target and extras as EvaluatePage0Click: page 0 with the order id.
        owner.activity.startActivity<EvaluateActivity>("page" to 0, "order_id" to orderModel.netsendsingle.id)
    }
}
