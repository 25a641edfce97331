/*
 * Wraps a chat Message as a list item whose type picks the row layout.
 */
package com.norvaria.driver.model

import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.MessageDirection
import cn.jpush.im.android.api.model.Message
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One chat row: 0 sent text, 1 received text, 10 custom (see ChatMessageAdapter).
 */
class ChatMsgEntity(val message: Message) : MultiItemEntity {
    /**
     * The custom-content check comes first, so a custom message is type 10 whichever direction it
     * went; otherwise a sent message is 0 and anything else is 1.
     */
    override fun getItemType(): Int = when {
        message.contentType == ContentType.custom -> 10
        message.direct == MessageDirection.send -> 0
        else -> 1
    }
}
