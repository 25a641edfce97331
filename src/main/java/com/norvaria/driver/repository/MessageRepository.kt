/*
 * Requests the driver's notifications and passes the list on through a new LiveData per call. Only
 * onSuccess writes a value, so after a failure the returned LiveData never emits and observers
 * receive nothing.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.NotificationModel
import com.norvaria.driver.network.callback.NormalCallback

class MessageRepository {

    fun getMessage(): LiveData<List<NotificationModel>> {
        val msgData = MutableLiveData<List<NotificationModel>>()
        DriverApp.http.queryMessage().enqueue(object : NormalCallback<List<NotificationModel>> {
            override fun onSuccess(data: List<NotificationModel>) {
                msgData.value = data
            }

            override fun onFailure(code: String, message: String?) {

            }
        })

        return msgData
    }
}
