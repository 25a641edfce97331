/*
 * Exposes the wallet amount detail by delegating to a lazily created OrderRepository.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norvaria.driver.model.AmountDetailModel
import com.norvaria.driver.repository.OrderRepository

class WalletViewModel : ViewModel() {

    private val orderRepository by lazy { OrderRepository() }

    /**
     * A getter, so each read calls the repository again.
     */
    val amountDetail: LiveData<AmountDetailModel> get() = orderRepository.getAmountDetail()

}
