/*
 * Binds each chat conversation to a list row showing its title, unread count, avatar, and the
 * latest message's preview and time. The avatar arrives asynchronously. The row tag set just
 * before the request lets the callback skip rows rebound in the meantime. The preview depends on
 * the content type, and a custom message flagged for sensitive words shows a red failure prefix.
 */
package com.norvaria.driver.ui.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo
import com.norvaria.driver.R
import com.norvaria.driver.util.TimeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lepinkeji.imageloader.load
import org.jetbrains.anko.append

class ConversationListAdapter() : BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.item_conversation) {

    override fun convert(helper: BaseViewHolder, item: Conversation) {
        helper.setText(R.id.tv_name, item.title)
                .setText(R.id.tv_unread, item.unReadMsgCnt.toString())
        // The count is always written, but the badge is only visible when there is at least one
        // unread message.
        helper.setGone(R.id.tv_unread, item.unReadMsgCnt > 0)
        val imageView = helper.getView<ImageView>(R.id.iv_avatar)
        // The row's conversation, so a late avatar for one the row no longer shows is dropped.
        helper.itemView.tag = item

        (item.targetInfo as UserInfo).getAvatarBitmap(object : GetAvatarBitmapCallback() {
            override fun gotResult(status: Int, message: String?, bitmap: Bitmap?) {
                if (helper.itemView.tag != item) return
                // Status 0 means the avatar was fetched. Any other status falls back to the
                // bundled default avatar.
                if (status == 0) {
                    imageView.load(bitmap, true)
                } else {
                    imageView.load(R.drawable.ic_avatar, true)
                }
            }
        })
        // A conversation opened from a trip has no message until one is sent; its row shows none
        val message = item.latestMessage ?: run { helper.setText(R.id.tv_content, "").setText(R.id.tv_time, ""); return }
        val content = message.content
        // Text and custom messages both set tv_time, so a recycled row shows no other time.
        if (content is TextContent) {
            helper.setText(R.id.tv_content, content.text)
            helper.setText(R.id.tv_time, TimeFormat(helper.itemView.context, message.createTime).time)
        } else if (content is CustomContent) {
            helper.setText(R.id.tv_time, TimeFormat(helper.itemView.context, message.createTime).time)
            val customContent = content
            // A true flag renders "[发送失败]" (send failed) in red, followed by a sensitive-word
            // notice. A false or missing flag shows the stored custom_text.
            val result = customContent.getBooleanValue("is_custom_type")
            if (result != null && result) {
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder
                        .append("[发送失败]", ForegroundColorSpan(Color.RED))
                spannableStringBuilder.append("内容包含敏感词...")
                helper.setText(R.id.tv_content, spannableStringBuilder)
            } else {
                val strValue = customContent.getStringValue("custom_text")
                helper.setText(R.id.tv_content, if (strValue.isNotEmpty()) customContent.getStringValue("custom_text") else "")
            }
        }
    }
}
