/*
 * Signs the driver in again with a phone number and secret and reports the outcome through a new
 * MutableLiveData. It emits 0 when the server returns returnCode "00" and 1 for any other code, a
 * missing or blank reply, or a network failure.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReLoginRepository {
    fun reLogin(phone: String, secret: String): MutableLiveData<Int> {
        val data = MutableLiveData<Int>()
        DriverApp.http.reLogin(phone, secret).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                val jsonResult = response?.body()?.string()
                // isNullOrBlank covers both a missing body, as on an HTTP error status, and an
                // empty one.
                if (!jsonResult.isNullOrBlank()) {
                    val jsonObject = JSONObject(jsonResult)
                    val returnCode = jsonObject.getString("returnCode")
                    when (returnCode) {
                        "00" -> {
                            data.value = 0
                        }
                        else -> {
                            data.value = 1
                        }
                    }
                } else {
                    data.value = 1
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                data.value = 1
            }
        })
        return data
    }
}
