/*
 * Loads one order's details by id, returning the LiveData from OrderRepository's queryOrderDetail
 * without transforming it.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.SimpleOrderModel
import com.norvaria.driver.repository.OrderRepository

class EvaluatedViewModel : ViewModel() {
    private val orderRepository: OrderRepository by lazy { OrderRepository() }

    fun queryOrderDetail(id: String): LiveData<SimpleOrderModel.Info> = orderRepository.queryOrderDetail(id)
}
