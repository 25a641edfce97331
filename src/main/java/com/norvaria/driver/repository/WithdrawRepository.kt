/*
 * Calls the bank card and withdrawal endpoints of DriverApp.http and exposes the results as
 * LiveData. One shared bankListData holds the bound cards. It refetches whenever it gains an
 * active observer, and query fills it with the server list, or with null on any failure. A
 * successful delete removes the card from the cached list instead of refetching. delete and submit
 * each return a new LiveData that their callback fills once.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.model.MyBankCardModel
import com.norvaria.driver.model.WithdrawModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawRepository {

    /**
     * Overriding onActive makes observing the list start a fetch, so it refreshes each time it
     * goes from no active observers to one.
     */
    private val bankListData = object : MutableLiveData<List<MyBankCardModel.BankCard>>() {
        override fun onActive() {
            query()
        }
    }

    fun query(): LiveData<List<MyBankCardModel.BankCard>> {
        DriverApp.http.queryBindBankCards().enqueue(object : Callback<MyBankCardModel> {
            override fun onFailure(call: Call<MyBankCardModel>?, t: Throwable?) {
                bankListData.value = null
            }

            override fun onResponse(
                call: Call<MyBankCardModel>?,
                response: Response<MyBankCardModel>?
            ) {
                val body = response?.body()
                if (body == null || body.returnCode != "00") {
                    bankListData.value = null
                } else {
                    bankListData.value = body.jsa
                }
            }

        })
        return bankListData
    }

    fun get(): MutableLiveData<List<MyBankCardModel.BankCard>> {
        return bankListData
    }

    fun delete(id: String): LiveData<Int> {
        val data = MutableLiveData<Int>()
        DriverApp.http.deleteBankCard(id).enqueue(object : Callback<BaseCallModel<String>> {
            override fun onFailure(call: Call<BaseCallModel<String>>?, t: Throwable?) {
                data.value = 1
            }

            override fun onResponse(
                call: Call<BaseCallModel<String>>?,
                response: Response<BaseCallModel<String>>?
            ) {
                val body = response?.body()
                if (body == null || body.returnCode != "00") {
                    data.value = 1
                } else {
                    data.value = 0
                    // Filtering the cached list drops the card without another request. If no list
                    // has been loaded yet, the value stays null.
                    bankListData.value = bankListData.value?.filter { it.id != id }
                }
            }
        })
        return data
    }

    fun submit(name: String, num: String, bank: String, money: String): LiveData<WithdrawModel> {
        val data = MutableLiveData<WithdrawModel>()
        DriverApp.http.submit(name, num, bank, money).enqueue(object : Callback<WithdrawModel> {
            override fun onFailure(call: Call<WithdrawModel>, t: Throwable?) {
                data.value = null
            }

            override fun onResponse(
                call: Call<WithdrawModel>,
                response: Response<WithdrawModel>
            ) {
                // A reply with an error status has a null body in Retrofit, so observers get null
                // here, the same as for a transport failure.
                data.value = response.body()
            }
        })
        return data
    }
}
