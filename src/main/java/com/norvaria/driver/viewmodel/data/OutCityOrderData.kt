/*
 * Polls out-of-city orders for userID every 5 seconds while the LiveData has active observers,
 * building a new Retrofit WebService on the shared HttpFactory client on each tick. It publishes
 * the data list when returnCode is "0" and null on any failure or other code, so observers can see
 * null between good polls. Polling starts in onActive and stops in onInactive or through
 * stopListen.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.model.OutCityOrderModel
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService

import java.util.Timer

import kotlin.concurrent.timer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OutCityOrderData(val userID: String) :
    MutableLiveData<ArrayList<OutCityOrderModel.Data>>() {

    /**
     * After cancel the Timer is kept, not cleared; the next onActive replaces it with a fresh one.
     */
    private var outCityOrderLooper: Timer? = null

    // Polls the out-of-city orders every 5 seconds
    private fun startListen() {
        // The block runs on the Timer's own background thread, and enqueue keeps each request
        // asynchronous.
        outCityOrderLooper = timer(period = 5000) {
            val http = Retrofit.Builder()
                .baseUrl("https://api.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(WebService::class.java)
            with(http.getOutCityOrder(userID)) {
                enqueue(object : Callback<OutCityOrderModel> {
                    override fun onFailure(call: Call<OutCityOrderModel>, t: Throwable) {
                        value = null
                    }

                    override fun onResponse(
                        call: Call<OutCityOrderModel>,
                        response: Response<OutCityOrderModel>?
                    ) {
                        val body = response?.body()
                        // The success code here is "0", unlike "00" in DriverInfoData.
                        value = when (body?.returnCode) {
                            "0" -> body.data
                            else -> null
                        }
                    }
                })
            }
        }
    }

    override fun onActive() {
        startListen()
    }

    override fun onInactive() {
        stopListen()
    }

    fun stopListen() {
        outCityOrderLooper?.cancel()
    }

}
