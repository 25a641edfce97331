/*
 * Loads the driver's work summary for the day into one LiveData owned by the repository. getInfo
 * always fills and returns that same instance and keeps the body only when returnCode is "00". The
 * instance calls getInfo itself whenever it gains its first active observer, so it refreshes each
 * time observation resumes.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.TodayWorkModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodayWorkRepository {
    private val data = object : MutableLiveData<TodayWorkModel>() {
        override fun onActive() {
            getInfo()
        }
    }

    fun getInfo(): LiveData<TodayWorkModel> {
        DriverApp.http.getTodayWorkInfo().enqueue(object :Callback<TodayWorkModel>{
            override fun onFailure(call: Call<TodayWorkModel>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(call: Call<TodayWorkModel>, response: Response<TodayWorkModel>?) {
                val resModel = response?.body()
                when(resModel?.returnCode){
                    "00"->{
                        data.value = resModel
                    }
                    else->{
                        data.value = null
                    }
                }

            }

        })
        return data
    }
}
