/*
 * Checks for unfinished orders and claims an order by id, both through one lazily created
 * OrderRepository.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.repository.OrderRepository

class GrabViewModel : ViewModel() {

    private val orderRepository: OrderRepository by lazy {
        OrderRepository()
    }

    fun checkUnfinishedOrder(): LiveData<List<OrderModel>> = orderRepository.queryUnfinishedOrder()

    //抢单
    fun grabOrder(id: String) = orderRepository.grabOrder(id)

}
