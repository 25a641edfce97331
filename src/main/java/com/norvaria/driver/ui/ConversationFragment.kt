/*
 * Lists the chat client's conversations and keeps the list current. The fragment registers for
 * chat events when its view is built and unregisters in onDestroy; each incoming message reloads
 * the full list. Tapping a row clears its unread count, stores it as the selected conversation in
 * the activity-scoped ChatViewModel, and opens ChatActivity.
 */
package com.norvaria.driver.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import com.norvaria.driver.R
import com.norvaria.driver.ui.adapter.ConversationListAdapter
import com.norvaria.driver.viewmodel.ChatViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.startActivity

class ConversationFragment : BaseFragment<ChatViewModel>() {

    private lateinit var conversationListAdapter: ConversationListAdapter


    override fun initUI(root: View) {
        // Registering lets the chat client deliver events to onEventMainThread; onDestroy removes
        // it.
        JMessageClient.registerEventReceiver(this)
        conversationListAdapter = ConversationListAdapter()
        root.findViewById<RecyclerView>(R.id.rv_conversations).apply {
            adapter = this@ConversationFragment.conversationListAdapter
        }

        conversationListAdapter.setOnItemClickListener{adapter: BaseQuickAdapter<Any, BaseViewHolder> , view: View, position: Int ->
            val conversation = conversationListAdapter.getItem(position) as Conversation
            // The unread count is cleared before opening, so the row shows zero when the list is
            // redrawn.
            conversation.resetUnreadCount()
            viewModel.selectConversation(conversation)
            requireActivity().startActivity<ChatActivity>()

        }
        refreshConversation()

    }

    override fun getLayoutResID(): Int  = R.layout.fragment_conversation


    private fun refreshConversation() {
        println("ConversationFragment.refreshConversation")
        val conversationList = JMessageClient.getConversationList()
        // setNewData swaps in the whole list instead of merging, so duplicates or removals come
        // straight from the client.
        conversationListAdapter.setNewData(conversationList)
    }


    // Called by JMessageClient on the main thread for incoming messages
    fun onEventMainThread(event: MessageEvent) {
        println("ConversationFragment.onEventMainThread")
        refreshConversation()
    }

    override fun onResume() {
        super.onResume()
        // Rows are redrawn on return without refetching, so changes such as cleared unread counts
        // made elsewhere show.
        conversationListAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        super.onDestroy()
    }
}
