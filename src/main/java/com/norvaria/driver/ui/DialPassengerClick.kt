/*
 * Click handler that dials the passenger's phone number taken from the order, or shows the phone
 * number error toast instead.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.R
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.makeDial
import com.norvaria.driver.util.myToast
import kotlinx.coroutines.CoroutineScope

/**
 * @see （立即拨打乘客点击）
 */
internal class DialPassengerClick(
        private val listener: InitViewListener,
        private val orderModel: OrderModel) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // A null user or a null userphone skips the dial and falls through to the toast below.
        orderModel.user?.userphone?.let {
            makeDial(listener.activity, it)
        } ?: listener.activity.myToast(listener.activity.getString(R.string.phone_number_error))
    }
}
