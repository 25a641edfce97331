/*
 * Gives screens the deposit for a city and district, the amount to pay and the deposit detail,
 * each by passing the call straight to one lazily built DepositRepository and returning its
 * LiveData.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.DepositDetailModel
import com.norvaria.driver.model.DepositModel
import com.norvaria.driver.model.PayAmountModel
import com.norvaria.driver.repository.DepositRepository

class DepositViewModel : ViewModel() {

    private val depositRepo: DepositRepository by lazy { DepositRepository() }

    fun queryDeposit(city: String, district: String): LiveData<DepositModel> = depositRepo.query(city, district)

    fun queryPayAmount(): LiveData<PayAmountModel> = depositRepo.queryPayAmount()

    fun queryDepositDetail(): LiveData<DepositDetailModel> = depositRepo.queryDepositDetail()
}
