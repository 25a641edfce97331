/*
 * Fetches the route list from the server and publishes it through one LiveData that stays the same
 * object across calls.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.RouteModel
import com.norvaria.driver.network.callback.NormalCallback

class RouteRepository {

    /**
     * The LiveData is created on first use and shared by every getRoutes call, so observers from
     * an earlier call also receive later results.
     */
    private val routesData by lazy {
        MutableLiveData<List<RouteModel>?>()
    }

    /**
     * 获得线路
     */
    fun getRoutes(): LiveData<List<RouteModel>?> {
        // The method returns before the request finishes; the value arrives when the callback
        // runs, and a failure sets null.
        DriverApp.http.getRoutes().enqueue(object : NormalCallback<List<RouteModel>> {
            override fun onFailure(code: String?, message: String?) {
                routesData.value = null
            }

            override fun onSuccess(data: List<RouteModel>) {
                routesData.value = data
            }
        })
        return routesData
    }
}
