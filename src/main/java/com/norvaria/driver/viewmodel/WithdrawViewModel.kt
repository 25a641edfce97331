/*
 * Hands bank card listing, card deletion and withdrawal submission to a lazily created
 * WithdrawRepository and returns its LiveData results for the screen to observe.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.driver.model.MyBankCardModel
import com.norvaria.driver.model.WithdrawModel
import com.norvaria.driver.repository.WithdrawRepository

class WithdrawViewModel : ViewModel() {

    private val withdrawRepo by lazy { WithdrawRepository() }

    fun queryBindBankCards(): LiveData<List<MyBankCardModel.BankCard>> = withdrawRepo.query()

    /**
     * A getter, so each read calls withdrawRepo.get() again, separate from queryBindBankCards
     * above.
     */
    val bindBankCards: MutableLiveData<List<MyBankCardModel.BankCard>> get() = withdrawRepo.get()

    fun deleteBankCard(id: String): LiveData<Int> = withdrawRepo.delete(id)

    /**
     * All four values pass through as strings, with no checks here.
     */
    fun submit(name: String, num: String, bank: String, money: String): LiveData<WithdrawModel> = withdrawRepo.submit(name, num, bank, money)

}
