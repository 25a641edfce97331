/*
 * Lists the driver's routes and highlights the one at selectedPosition with a blue-stroked
 * background.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.MyRouteModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyRoutesAdapter(list: List<MyRouteModel>) : BaseQuickAdapter<MyRouteModel, BaseViewHolder>(R.layout.item_my_route, list) {
    /**
     * Defaults to 0, so the first row is highlighted before any selection is made.
     */
    var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: MyRouteModel) {
        // A return route swaps its start and end names for display.
        helper.setText(R.id.tv_start_name, if (item.isReturn) item.endName else item.startName)
        helper.setText(R.id.tv_end_name, if (item.isReturn) item.startName else item.endName)

        // Non-selected rows clear their background so a recycled row does not keep the highlight.
        if (selectedPosition == helper.adapterPosition) helper.itemView.setBackgroundResource(R.drawable.bg_stroke_blue_white)
        else helper.itemView.background = null

        helper.addOnClickListener(R.id.ll_title)
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        // A full refresh rebinds every row, which removes the previous highlight and applies the
        // new one.
        notifyDataSetChanged()
    }

}
