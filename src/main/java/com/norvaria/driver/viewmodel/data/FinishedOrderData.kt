/*
 * Loads the single page of finished orders fixed by the constructor's pageNum and pageSize each
 * time the LiveData becomes active, and publishes a mutable copy or null on failure.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.network.callback.NormalCallback

class FinishedOrderData(private val pageNum: Int, private val pageSize: Int) :
    MutableLiveData<MutableList<OrderModel>>() {

    fun getFinishedOrder() {
        DriverApp.http.getFinishedNormalOrder(pageNum, pageSize)
            .enqueue(object : NormalCallback<List<OrderModel>> {
                override fun onFailure(code: String, message: String) {
                    value = null
                }

                override fun onSuccess(data: List<OrderModel>?) {
                    value = data?.toMutableList()
                }
            })
    }

    /**
     * Each activation refetches the same page, so another page needs a new instance.
     */
    override fun onActive() {
        getFinishedOrder()
    }

}
