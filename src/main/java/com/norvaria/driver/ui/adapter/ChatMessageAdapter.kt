/*
 * Renders a chat thread as three row kinds: sent text, received text and a custom notice row,
 * using item type codes 0, 1 and 10. Each bound row fills in its own content. Text rows also
 * compare their creation time with the row above to decide whether to show a timestamp. Sent rows
 * reflect the message's delivery status. Received rows mark their message as read when they are
 * bound.
 */
package com.norvaria.driver.ui.adapter

import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.MessageStatus
import cn.jpush.im.api.BasicCallback
import com.norvaria.driver.R
import com.norvaria.driver.model.ChatMsgEntity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Date

class ChatMessageAdapter(messages: MutableList<ChatMsgEntity>?) : BaseMultiItemQuickAdapter<ChatMsgEntity, BaseViewHolder>(messages) {

    /**
     * Each type code must match the itemType a ChatMsgEntity reports, or its rows get no layout.
     */
    init {
        addItemType(0, R.layout.item_chat_send)
        addItemType(1, R.layout.item_chat_receive)
        addItemType(10, R.layout.item_chat_custom)
    }

    /**
     * The content casts assume type 0 and 1 carry TextContent and type 10 carries CustomContent.
     */
    override fun convert(helper: BaseViewHolder, item: ChatMsgEntity) {
        when (item.itemType) {
            0 -> {
                item.message.apply {
                    val textContent = content as TextContent
                    helper.setText(R.id.tv_content, textContent.text)
                    // setGone(id, true) shows a view and false hides it, so every branch sets both
                    // iv_state and tv_state to clear what a recycled row left.
                    when (status) {
                        MessageStatus.send_going -> {
                            helper.setGone(R.id.iv_state, false)
                            helper.setGone(R.id.tv_state, true)
                            helper.setText(R.id.tv_state, "发送中")
                        }
                        MessageStatus.send_success -> {
                            helper.setGone(R.id.iv_state, false)
                            helper.setGone(R.id.tv_state, true)
                            // A sent message with no unreceipted recipients reads as "已读" (read);
                            // otherwise it reads as "送达" (delivered).
                            helper.setText(R.id.tv_state, if (unreceiptCnt == 0) "已读" else "送达")
                        }
                        MessageStatus.send_fail -> {
                            // A failed send shows only the icon and tags it with the message, so
                            // the adapter's child-click handler can find the message to resend.
                            helper.setGone(R.id.iv_state, true)
                            helper.setTag(R.id.iv_state, item.message)
                            helper.addOnClickListener(R.id.iv_state)
                            helper.setGone(R.id.tv_state, false)
                        }
                        else -> {
                            helper.setGone(R.id.iv_state, false)
                            helper.setGone(R.id.tv_state, true)
                            helper.setText(R.id.tv_state, "发送中")
                        }
                    }

                    // The first row always shows its time, because there is no earlier message to
                    // compare against.
                    if (helper.adapterPosition != 0) {
                        // 获取上一条数据的发送时间，和当前数据的发送时间对比，若大于5分钟则显示时间，否则不显示
                        val previousMessage = data[helper.adapterPosition - 1].message
                        val currentTime = item.message.createTime
                        // The threshold is 300000 ms. For example, a message at 10:06:00 after one
                        // at 10:00:00 differs by 360000 ms, so its time is shown. One at 10:04:00
                        // would hide it.
                        if (currentTime - previousMessage.createTime > 5 * 60 * 1000) {
                            helper.setGone(R.id.tv_time, true)
                            // %tF prints the date as yyyy-MM-dd and %<tR reuses the same Date for
                            // the 24-hour HH:mm time.
                            helper.setText(R.id.tv_time, "%tF %<tR".format(Date(currentTime)))
                        } else {
                            helper.setGone(R.id.tv_time, false)
                        }
                    } else {
                        helper.setGone(R.id.tv_time, true)
                        helper.setText(R.id.tv_time, "%tF %<tR".format(Date(item.message.createTime)))
                    }
                }
            }

            1 -> {
                item.message.apply {
                    val textContent = content as TextContent
                    helper.setText(R.id.tv_content, textContent.text)
                    // Binding a received row marks its message read, which is what the sender sees
                    // as "已读". The callback only logs and does not retry.
                    if (!item.message.haveRead()) {
                        item.message.setHaveRead(object : BasicCallback() {
                            override fun gotResult(responseCode: Int, responseMessage: String) {
                                println("ChatMessageAdapter.gotResult -> 设置已读失败")
                            }
                        })
                    }
                    // This uses the same five-minute rule as sent rows, applied against whatever
                    // message precedes this row.
                    if (helper.adapterPosition != 0) {
                        // 获取上一条数据的发送时间，和当前数据的发送时间对比，若大于5分钟则显示时间，否则不显示
                        val previousMessage = data[helper.adapterPosition - 1].message
                        val currentTime = item.message.createTime
                        if (currentTime - previousMessage.createTime > 5 * 60 * 1000) {
                            helper.setGone(R.id.tv_time, true)
                            helper.setText(R.id.tv_time, "%tF %<tR".format(Date(currentTime)))
                        } else {
                            helper.setGone(R.id.tv_time, false)
                        }
                    } else {
                        helper.setGone(R.id.tv_time, true)
                        helper.setText(R.id.tv_time, "%tF %<tR".format(Date(item.message.createTime)))
                    }
                }
            }

            10 -> {
                item.message.apply {
                    val customContent = content as CustomContent
                    val result = customContent.getBooleanValue("is_custom_type")
                    // A true is_custom_type flag marks a message rejected for sensitive words. It
                    // gets a fixed warning with no time, while other custom messages show their
                    // custom_text and time.
                    if (result != null && result) {
                        helper.setText(R.id.tv_content, "当前内容存在敏感词，请修改后重试")
                        helper.setGone(R.id.tv_time, false)
                    } else {
                        helper.setText(R.id.tv_content, customContent.getStringValue("custom_text"))
                        helper.setGone(R.id.tv_time, true)
                        helper.setText(R.id.tv_time, "%tF %<tR".format(Date(item.message.createTime)))
                    }
                }
            }
        }
    }
}
