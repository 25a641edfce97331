/*
 * Fetches the driver's info over HTTP whenever the LiveData gains an active observer, and
 * publishes the data section on success and null otherwise.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.DriverInfoModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverInfoData : MutableLiveData<DriverInfoModel.Data>() {

    fun getInfo() {
        with(DriverApp.http.getDriverInfo()) {
            enqueue(object : Callback<DriverInfoModel> {
                override fun onFailure(call: Call<DriverInfoModel>, t: Throwable) {
                    value = null
                }

                override fun onResponse(
                    call: Call<DriverInfoModel>,
                    response: Response<DriverInfoModel>?
                ) {
                    val model = response?.body()
                    // Only returnCode "00" counts as success; any other code, a null response or a
                    // null body publishes null, so observers must handle null.
                    value = when (model?.returnCode) {
                        "00" -> model.data
                        else -> null
                    }
                }
            })
        }
    }

    override fun onActive() {
        super.onActive()
        getInfo()
    }

}
