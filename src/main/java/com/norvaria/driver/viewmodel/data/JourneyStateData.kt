/*
 * Process-wide flag for whether the driver is on a journey; it starts false and turns true when
 * the server returns a current route on activation.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.LiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.RouteModel
import com.norvaria.driver.network.callback.NormalCallback

object JourneyStateData : LiveData<Boolean>() {

    init {
        value = false
    }

    // true - 处于行程中；false - 非行程中
    fun setState(state: Boolean) {
        value = state
    }

    override fun onActive() {
        queryMyJourney()
    }

    private fun queryMyJourney() {
        DriverApp.http.queryMyJourney().enqueue(object : NormalCallback<RouteModel>{
            override fun onSuccess(data: RouteModel?) {
                // The query only ever raises the flag; a null route or a failure keeps the
                // previous value, so clearing it is left to setState callers.
                if (data != null) setState(true)
            }

            override fun onFailure(code: String, message: String) {

            }
        })
    }

}
