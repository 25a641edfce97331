/*
 * Selects the activity's conversation and opens the chat screen, doing nothing when no
 * conversation is set.
 */
package com.norvaria.driver.ui

import android.view.View
import org.jetbrains.anko.startActivity

class ChatClick (
    private val owner: InitViewListener) {
    suspend fun onClick(v : View) {
        owner.activity.conversation?.let { owner.activity.chatViewModel.selectConversation(it); owner.activity.startActivity<ChatActivity>() }
    }
}
