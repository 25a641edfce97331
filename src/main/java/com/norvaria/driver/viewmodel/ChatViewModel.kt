/*
 * Keeps the conversation picked for chat in a shared SelectedConversation holder, and fetches an
 * order's state over HTTP, posting the result to orderStatusData for observers.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.jpush.im.android.api.model.Conversation
import com.norvaria.driver.DriverApp
import com.norvaria.driver.livedata.SelectedConversation
import com.norvaria.driver.model.OrderStateModel
import com.norvaria.driver.network.callback.NormalCallback

class ChatViewModel : ViewModel() {

    /**
     * SelectedConversation is referenced as an object rather than constructed, so every
     * ChatViewModel reads and writes the same selection.
     */
    private val selectedConversation: SelectedConversation by lazy { SelectedConversation }
    val orderStatusData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    fun getConversation() = selectedConversation

    fun selectConversation(conversation: Conversation) {
        selectedConversation.value = conversation
    }

    fun queryOrderStatus(id: String) {
        DriverApp.http.queryOrderStatus(id).enqueue(object : NormalCallback<OrderStateModel> {
            override fun onSuccess(data: OrderStateModel?) {
                // A success with no body or no state posts null, and any failure posts -1, so
                // observers must handle both besides real state values.
                orderStatusData.value = data?.state
            }

            override fun onFailure(code: String, message: String) {
                orderStatusData.value = -1
            }

        })
    }
}
