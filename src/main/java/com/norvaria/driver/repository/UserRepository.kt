/*
 * Keeps one lazily created DriverInfoData and sends profile updates through DriverApp.http.
 * saveInfo returns a new LiveData at once, and the callback sets it later: 0 when the reply body's
 * returnCode is "00", and 1 for a transport failure, a missing body, unparsable JSON or any other
 * code.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.viewmodel.data.DriverInfoData
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRepository {

    private val driverInfoData by lazy {
        DriverInfoData()
    }

    fun getUserInfo(): DriverInfoData {
        return driverInfoData
    }

    fun saveInfo(name: String?, age: String?, sex: String?, avatar: String?): LiveData<Int> {
        // Each call gets its own LiveData, so observers see only this request's result, and it
        // holds no value until the callback runs.
        val data = MutableLiveData<Int>()
        DriverApp.http.saveInfo(name, age, sex, avatar).enqueue(object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                data.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {

                val text = response?.body()?.string()
                // An error response carries no body; treat it as a failure.
                if (text == null) {
                    data.value = 1
                    return
                }
                // An empty body or one without returnCode counts as a failure.
                val returnCode = runCatching { JSONObject(text).getString("returnCode") }.getOrNull()
                if (returnCode != "00") {
                    data.value = 1
                } else {
                    data.value = 0
                }
            }
        })
        return data
    }

}
