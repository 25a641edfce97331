/*
 * Shows the driver's scheduled runs with route ends, time, seat count and an action button. The
 * button's clicks reach the adapter's child-click listener.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.MyClassModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyClassListAdapter : BaseQuickAdapter<MyClassModel, BaseViewHolder>(R.layout.item_my_class) {
    override fun convert(helper: BaseViewHolder, item: MyClassModel) {
        // direction 1 shows start to end, and any other value swaps the two ends.
        helper.setText(R.id.tv_start, if (item.direction == 1) item.startOname else item.endOname)
                .setText(R.id.tv_end, if (item.direction == 1) item.endOname else item.startOname)
                .setText(R.id.tv_date, item.time)
                .setText(R.id.tv_seat, "【${item.nowNum}/${item.maxNum}座】")
                .setText(R.id.btn_depart, if (item.isDepart == 0) "发车" else "确认到达")
                .addOnClickListener(R.id.btn_depart)

    }
}
