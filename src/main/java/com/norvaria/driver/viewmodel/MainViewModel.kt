/*
 * Supplies the list of unfinished orders as LiveData from OrderRepository; the lazy delegates mean
 * neither repository is constructed until it is first accessed.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.repository.AuthInfoRepository
import com.norvaria.driver.repository.OrderRepository

class MainViewModel : ViewModel() {

    private val authInfoRepository: AuthInfoRepository by lazy { AuthInfoRepository() }

    private val orderRepository: OrderRepository by lazy { OrderRepository() }

    fun queryUnfinishedOrder(): LiveData<List<OrderModel>> = orderRepository.queryUnfinishedOrder()

}
