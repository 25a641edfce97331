/*
 * Saves and looks up bank card data through asynchronous Retrofit calls exposed as LiveData.
 * Unlike AuthInfoRepository, each call here creates its own MutableLiveData, so the results of
 * separate calls never overwrite one another. Saving goes through the app-wide DriverApp.http
 * service. The card lookup builds its own Retrofit against a separate external host.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.BankCardInfoModel
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BankCardRepository {

    /**
     * 调用接口保存银行卡数据
     * 0 成功 1 不成功
     */
    fun save(name: String, num: String, bank: String): LiveData<Int> {
        // Created per call and handed to the caller; only this request's callback ever sets it.
        val data = MutableLiveData<Int>()
        DriverApp.http.saveBankCard(name, num, bank).enqueue(object : Callback<BaseCallModel<String>> {
            override fun onFailure(call: Call<BaseCallModel<String>>, t: Throwable) {
                data.value = 1
            }

            override fun onResponse(call: Call<BaseCallModel<String>>, response: Response<BaseCallModel<String>>?) {
                val result = response?.body()
                // Only returnCode "00" counts as success here; "0", a null body or a failed call
                // all give 1.
                when (result?.returnCode) {
                    "00" -> {
                        data.value = 0
                    }
                    else -> {
                        data.value = 1
                    }
                }
            }
        })
        return data
    }

    /**
     * 通过银行卡号查询银行卡信息
     */
    fun queryBankCardInfo(num: String): LiveData<BankCardInfoModel> {
        val data = MutableLiveData<BankCardInfoModel>()
        // Built per call because this lookup uses a different base URL from the app's usual
        // service.
        val retrofit = Retrofit.Builder()
                .baseUrl("https://apicloud.mob.com/appstore/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(WebService::class.java).queryBankCardInfo(num).enqueue(object : Callback<BankCardInfoModel> {
            override fun onFailure(call: Call<BankCardInfoModel>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(call: Call<BankCardInfoModel>, response: Response<BankCardInfoModel>?) {
                // This is null both on failure and on non-2xx replies, since Retrofit gives no
                // body for those, so observers can't tell the two apart.
                data.value = response?.body()
            }
        })
        return data
    }
}
