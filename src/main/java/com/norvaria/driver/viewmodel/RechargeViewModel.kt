/*
 * Runs a phone check for a phone number and money amount by forwarding both to a
 * RechargeRepository that is built together with the ViewModel.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.RechargeModel
import com.norvaria.driver.repository.RechargeRepository

class RechargeViewModel : ViewModel() {

    private val rechargeRepository = RechargeRepository()

    fun phoneCheck(phone: String, money: String): LiveData<RechargeModel> = rechargeRepository.phoneCheck(phone, money)

}
