/*
 * Runs a one-to-one chat screen on the JMessage IM SDK, tied to an order. ChatViewModel supplies
 * the conversation, whose extra field gives the order id. The activity loads that conversation's
 * history into the adapter and asks the view model for the order status, and that status decides
 * whether the chat panel or the no-chat panel is shown. Typed text and tapped quick replies both
 * go through sendTextMessage, which appends the message once the SDK's send callback fires.
 * Incoming, offline and receipt events reach the onEventMainThread methods between
 * registerEventReceiver and unRegisterEventReceiver, and each accepted incoming batch queries the
 * order status again.
 */
package com.norvaria.driver.ui

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.api.BasicCallback
import com.norvaria.driver.R
import com.norvaria.driver.model.ChatMsgEntity
import com.norvaria.driver.ui.adapter.ChatMessageAdapter
import com.norvaria.driver.util.SoftKeyboardUtil
import com.norvaria.driver.util.setDivider
import com.norvaria.driver.viewmodel.ChatViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_chat.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class ChatActivity : BaseActivity<ChatViewModel>() {
    private lateinit var messageAdapter: ChatMessageAdapter
    private lateinit var conversation: Conversation
    /**
     * Order id read from the conversation's extra. It stays null until the conversation arrives,
     * or if extra is null, and then no status query is made.
     */
    private var currentOrderId:String ?=null

    override fun getLayoutResID(): Int {
        return R.layout.activity_chat
    }

    /**
     * Filled by initQuickTextList before setQuickInputList passes the list to the quick-reply
     * adapter, so the entries must be added first.
     */
    private val quickTextList = ArrayList<CharSequence>()

    private fun initQuickTextList() {
        // Each entry colours part of its text with colorAccent. The span end is exclusive, so 5 to
        // 9 colours the four characters at indices 5 through 8. Indices count UTF-16 chars, and
        // setSpan throws if they pass the text length after a wording change.
        SpannableStringBuilder("您好，请问定位准确吗?我会按导航来接您。").apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                5,
                9,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let {
            quickTextList.add(it)
        }

        SpannableStringBuilder("您好，我已到达您的上车位置。").apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                9,
                13,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let {
            quickTextList.add(it)
        }
        SpannableStringBuilder("您好，请问可以早点出发吗?").apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                7,
                11,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let {
            quickTextList.add(it)
        }
        SpannableStringBuilder("路段拥堵，请您耐心等待。").apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                0,
                4,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let {
            quickTextList.add(it)
        }
        SpannableStringBuilder("好的，我知道了。").apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                3,
                7,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let {
            quickTextList.add(it)
        }

    }


    override fun initUI() {
        initQuickTextList()

        setQuickInputList(quickTextList)

        //监听底部输入模式的切换事件
        btn_input_mode.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) showSoftInput() else dismissSoftInput()
        }
        // Focus drives the toggle, and the toggle's listener shows or hides the keyboard. So
        // focusing the field opens the keyboard, and losing focus closes it.
        et_content.setOnFocusChangeListener { _, hasFocus ->
            btn_input_mode.isChecked = hasFocus
        }
        // When the keyboard opens, the quick-reply list hides. When it closes, the list returns
        // and focus is cleared, which through the focus listener also unchecks the toggle.
        SoftKeyboardUtil
            .assistActivity(this)
            .setOnSoftInputSwitchListener { isShowing ->
                if (isShowing) {
                    if (!et_content.isFocused) {
                        et_content.requestFocus()
                    }
                    rv_quick_input.visibility = View.GONE
                } else {
                    rv_quick_input.visibility = View.VISIBLE
                    if (et_content.isFocused) {
                        et_content.clearFocus()
                    }
                }
                // Keeps the newest message in view after the keyboard resizes the list area.
                rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
            }
        // Starts without rows; the conversation observer fills it later with setNewData.
        messageAdapter = ChatMessageAdapter(null)
        rv_messages.adapter = messageAdapter
        // Touching the list hides the keyboard. Only the down event is consumed; every other event
        // is passed on.
        rv_messages.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dismissSoftInput()
                true
            } else false
        }

        viewModel.orderStatusData.observe(this) {
            // Status values 1, 2, 6, 7, 8 and 9 show the no-chat panel and hide the chat. Any
            // other value shows the chat. Both branches scroll to the last message.
            if (it == 1 || it == 2 || it == 6
                || it == 7 || it == 8 || it == 9
            ) {
                no_chat_container.visibility = View.VISIBLE
                chat_container.visibility = View.GONE
                rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
            } else {
                no_chat_container.visibility = View.GONE
                chat_container.visibility = View.VISIBLE
                rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
            }

        }
        // The conversation is set only here. Until it arrives, sending, incoming messages and back
        // leave it alone.
        viewModel.getConversation().observe(this) {
            conversation = it
            currentOrderId = conversation.extra
            currentOrderId?.let {orderId->
                viewModel.queryOrderStatus(orderId)
            }
            // The target must be a UserInfo, as in a single chat, or the cast throws.
            val userInfo = conversation.targetInfo as UserInfo
            // Marks this single chat as the one in front. JMessageClient.exitConversation in
            // onBackPressed undoes it.
            JMessageClient.enterSingleConversation(
                userInfo.userName,
                "YOUR_JMESSAGE_APP_KEY"
            )
            tv_title.text = conversation.title
            view_toolbar.navigationIcon?.setTint(Color.WHITE)
            view_toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
            // setNewData replaces the rows instead of appending, so another emission reloads the
            // full history instead of duplicating it.
            val messageList = conversation.allMessage.map {
                ChatMsgEntity(it)
            }
            messageAdapter.setNewData(messageList)
            // Only taps on the state icon act, and that view's tag must hold the row's Message.
            messageAdapter.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_state) {
                    (view.tag as Message).apply {
                        showResendDialog(this) {
                            messageAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        }

        et_content.textChangedListener {
            afterTextChanged {
                // Send stays disabled while the text is empty or only whitespace.
                btn_send.isEnabled = !it.isNullOrBlank()
            }
        }
        btn_send.setOnClickListener {
            val text = et_content.text.toString()
            if (text.isBlank()) return@setOnClickListener
            sendTextMessage(text)
        }
        JMessageClient.registerEventReceiver(this)


    }

    /**
     * Asks before resending. On yes, the message is sent again with a read receipt requested, and
     * onYes redraws the row only after a successful result.
     */
    fun showResendDialog(message: Message, onYes: () -> Unit) {
        alert("是否重新发送？") {
            positiveButton(android.R.string.yes) {
                // This callback replaces any earlier one, such as sendTextMessage's, which would
                // add the row again. The row is refreshed only on result 0.
                message.setOnSendCompleteCallback(object : BasicCallback() {
                    override fun gotResult(responseCode: Int, responseMessage: String?) {
                        if (responseCode == 0) {
                            onYes.invoke()
                        }
                    }
                })
                sendMessage(message, true)
            }
            negativeButton(android.R.string.no) {

            }
        }.show()
    }


    /**
     * Tapping a quick reply sends its plain text at once and drops the colour spans. Its send
     * callback also clears whatever is typed in the edit field.
     */
    private fun setQuickInputList(textList: List<CharSequence>) {
        rv_quick_input.setDivider(1)
        rv_quick_input.adapter =
            object : BaseQuickAdapter<CharSequence, BaseViewHolder>(
                R.layout.item_quick_input,
                textList
            ) {
                override fun convert(holder: BaseViewHolder, item: CharSequence) {
                    holder.setText(R.id.tv_text, item)
                }
            }.apply {
                setOnItemClickListener { _, _, position ->
                    sendTextMessage(textList[position].toString())
                }
            }
    }

    private fun sendTextMessage(text: String) {
        // Does nothing until the conversation has arrived.
        if (!::conversation.isInitialized) return
        val textContent = TextContent(text)
        val message =
            conversation.createSendMessage(textContent)
        // The row is added only when the SDK reports a result, whether success or failure, and the
        // input is cleared at that point. For result 803009 a second message carrying a custom
        // boolean flag is also appended; it is created but not sent here.
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                addMessageToList(message, true)
                if (responseCode == 803009) {
                    val customContent = CustomContent()
                    customContent.setBooleanValue("is_custom_type", true)
                    val message =
                        conversation.createSendMessage(customContent)
                    addMessageToList(message, false)
                }
            }
        })
        sendMessage(message, true)
    }

    /**
     * With the default, no read receipt is requested; both callers in this class pass true.
     */
    fun sendMessage(message: Message, isNeedReadReceipt: Boolean = false) {
        val messageSendingOptions = MessageSendingOptions()
        messageSendingOptions.isNeedReadReceipt = isNeedReadReceipt
        JMessageClient.sendMessage(message, messageSendingOptions)
    }

    /**
     * Appends the row and scrolls to the new last index. Only the sender's own messages clear the
     * input.
     */
    private fun addMessageToList(message: Message, isClearInput: Boolean) {
        messageAdapter.addData(ChatMsgEntity(message))
        rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
        if (isClearInput) {
            et_content.setText("")
        }
    }

    private fun showSoftInput() {
        // Requests focus first, because the input method is shown for a focused view.
        if (!et_content.isFocused) {
            et_content.requestFocus()
        }
        inputMethodManager.showSoftInput(
            et_content,
            0
        )
    }

    private fun dismissSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(et_content.windowToken, 0)
    }

    /**
     * Called on the main thread for each online message once registerEventReceiver has run. A
     * message is ignored if its sender's username is not the conversation target. Otherwise it is
     * appended and the order status is queried again.
     */
    fun onEventMainThread(event: MessageEvent) {
        val message = event.message
        if (!::conversation.isInitialized || message.fromUser.userName != conversation.targetId) return
        addMessageToList(message, isClearInput = false)
        currentOrderId?.let {orderId->
            viewModel.queryOrderStatus(orderId)
        }
    }

    fun onEventMainThread(event: OfflineMessageEvent) {
        val messageList = event.offlineMessageList
        // An empty batch, or one of another conversation, adds nothing and triggers no status query.
        if (messageList.isNotEmpty() && ::conversation.isInitialized && messageList[0].fromUser.userName == conversation.targetId){
            // Only the first message's sender is checked; the whole batch is then appended in
            // order.
            event.offlineMessageList.forEach {
                addMessageToList(it, isClearInput = false)
            }
            currentOrderId?.let {orderId->
                viewModel.queryOrderStatus(orderId)
            }
        }

    }

    /**
     * Each receipt meta updates the unreceipt count on the matching rows.
     */
    fun onEventMainThread(event: MessageReceiptStatusChangeEvent) {
        event.messageReceiptMetas.forEach {
            updateMessageOfList(it.serverMsgId, it.unReceiptCnt)
        }
    }

    /**
     * Scans every row. A row whose server message id matches gets the new count and is redrawn, so
     * every duplicate match is updated and an unknown id changes nothing.
     */
    private fun updateMessageOfList(serverMsgId: Long, unReceiptCnt: Int) {
        messageAdapter.data.forEachIndexed { index, chatMsgEntity ->
            chatMsgEntity.message.apply {
                if (this.serverMessageId == serverMsgId) {
                    unreceiptCnt = unReceiptCnt
                    messageAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The calls after super still run once the default back handling finishes the activity:
        // they reset the unread count and leave the conversation.
        super.onBackPressed()
        if (::conversation.isInitialized) conversation.resetUnreadCount()
        JMessageClient.exitConversation()
    }

    override fun onDestroy() {
        // Unregisters before super so events stop before the activity's views are destroyed.
        JMessageClient.unRegisterEventReceiver(this)
        super.onDestroy()
    }

}
