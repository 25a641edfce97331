/*
 * Requests unfinished orders on each activation and publishes a mutable copy, or null on failure
 * or an empty body; getUnfinishedOrder can also be called directly to refresh.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.network.callback.NormalCallback

class UnfinishedOrderData : MutableLiveData<MutableList<OrderModel>>() {

    fun getUnfinishedOrder() {
        DriverApp.http.checkUnfinishedOrder()
            .enqueue(object : NormalCallback<List<OrderModel>> {
                override fun onFailure(code: String, message: String) {
                    value = null
                }

                override fun onSuccess(data: List<OrderModel>?) {
                    // toMutableList makes a new list, so observers can edit it without changing
                    // the callback's list.
                    value = data?.toMutableList()
                }

            })
    }

    override fun onActive() {
        getUnfinishedOrder()
    }

}
