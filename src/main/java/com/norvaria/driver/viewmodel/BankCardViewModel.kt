/*
 * Exposes bank card saving and card-number lookup to the UI by passing each call to a lazily
 * created repository and returning its LiveData unchanged.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.BankCardInfoModel
import com.norvaria.driver.repository.BankCardRepository

class BankCardViewModel : ViewModel() {

    private val bankCardRepo: BankCardRepository by lazy { BankCardRepository() }

    fun saveBankCard(name: String, num: String, bank: String): LiveData<Int> = bankCardRepo.save(name, num, bank)

    fun queryBankCardInfo(num: String): LiveData<BankCardInfoModel> = bankCardRepo.queryBankCardInfo(num)
}
