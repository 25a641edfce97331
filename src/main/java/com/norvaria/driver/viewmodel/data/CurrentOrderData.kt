/*
 * Process-wide singleton for the current order; updateOrder replaces it whole and updateState
 * patches its status in place.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.model.OrderModel

object CurrentOrderData : MutableLiveData<OrderModel>() {

    fun updateState(state: Int) {
        // Reassigning the same object notifies observers; if no order is held, null is set again.
        value = value?.also {
            it.netsendsingle?.status = state
        }
    }

    fun updateOrder(order: OrderModel) {
        value = order
    }

}
