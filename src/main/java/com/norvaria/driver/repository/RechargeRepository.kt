/*
 * Checks a phone number and amount for a recharge through its own Retrofit instance. That instance
 * uses a separate base URL but shares HttpFactory.client, and the call emits the parsed
 * RechargeModel, or null on failure.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.model.RechargeModel
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RechargeRepository {
    fun phoneCheck(phone: String, money: String): LiveData<RechargeModel> {
        val data = MutableLiveData<RechargeModel>()
        // A new Retrofit and service proxy are built on every call. No callback executor is set,
        // so on Android Retrofit delivers the callbacks on the main thread, where setting
        // data.value is allowed.
        Retrofit.Builder()
                .baseUrl("https://op.juhe.cn/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .phoneCheck(phone, money).enqueue(object : Callback<RechargeModel> {
                    override fun onFailure(call: Call<RechargeModel>, t: Throwable) {
                        data.value = null
                    }

                    override fun onResponse(call: Call<RechargeModel>, response: Response<RechargeModel>?) {
                        data.value = response?.body()
                    }
                })
        return data
    }
}
