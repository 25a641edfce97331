/*
 * Fetches unfinished orders when the LiveData becomes active and publishes the list, while
 * failures are ignored so the last value stays.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.LiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.network.callback.NormalCallback

class ProcessingOrderData : LiveData<List<OrderModel>>() {

    private fun queryUnfinishedOrder() {
        DriverApp.http.checkUnfinishedOrder()
            .enqueue(object : NormalCallback<List<OrderModel>> {
                override fun onSuccess(data: List<OrderModel>?) {
                    value = data
                }

                // Unlike UnfinishedOrderData, a failure keeps the previous list instead of
                // publishing null.
                override fun onFailure(code: String, message: String) {

                }
            })
    }

    override fun onActive() {
        queryUnfinishedOrder()
    }

}
