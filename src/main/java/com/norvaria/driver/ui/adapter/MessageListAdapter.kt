/*
 * Binds each notification's text and creation time into a row. It also tags the row, keyed by the
 * item view's own id, with the notification id.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.NotificationModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MessageListAdapter: BaseQuickAdapter<NotificationModel, BaseViewHolder>(R.layout.item_message) {
    override fun convert(helper: BaseViewHolder, item: NotificationModel) {
        helper.setText(R.id.tv_content, item.notice)
                .setText(R.id.tv_time, item.createTime)
                .setTag(helper.itemView.id, item.id)
    }
}
