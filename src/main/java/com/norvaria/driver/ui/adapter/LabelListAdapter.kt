/*
 * Binds praise labels into a list, tagging each label view with its id so the click handler can
 * tell which label was chosen. Rows alternate alignment: even positions sit at the end edge and
 * odd positions at the start edge, each with an 8dp margin on that side.
 */
package com.norvaria.driver.ui.adapter

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.norvaria.driver.R
import com.norvaria.driver.model.LabelModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.dip

class LabelListAdapter(list: List<LabelModel.PraiseDriver>) : BaseQuickAdapter<LabelModel.PraiseDriver, BaseViewHolder>(R.layout.item_label, list){
    override fun convert(helper: BaseViewHolder, item: LabelModel.PraiseDriver?) {
        helper.setText(R.id.label, item?.content)
                .addOnClickListener(R.id.label)
                .setTag(R.id.label, item?.id)
        val view = helper.getView<View>(R.id.label)
        // The cast requires the label's parent in item_label to be a FrameLayout.
        val params = view?.layoutParams as FrameLayout.LayoutParams
        // For example, position 0 gets END gravity with marginEnd, and position 1 gets START
        // gravity with marginStart.
        if (helper.adapterPosition % 2 == 0) {
            params.gravity = Gravity.END
            params.marginEnd = view.context.dip(8)
        } else {
            params.gravity = Gravity.START
            params.marginStart = view.context.dip(8)
        }
        view.layoutParams = params
    }
}
