/*
 * Loads notification messages as a LiveData list through MessageRepository.getMessage, creating
 * the repository only when queryMessage first runs.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.NotificationModel
import com.norvaria.driver.repository.MessageRepository

class MessageViewModel : ViewModel() {

    private val messageRepository: MessageRepository by lazy { MessageRepository() }

    fun queryMessage(): LiveData<List<NotificationModel>> = messageRepository.getMessage()
}
