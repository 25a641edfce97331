/*
 * A bottom sheet that lists the routes passed through its arguments bundle and hands the tapped
 * route to a caller-supplied callback, then closes. newInstance stores the list under the key
 * "routes", and onStart reads it back from that key and gives it to the adapter. The adapter is
 * built lazily and binds each row's start, end and styled price.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.R
import com.norvaria.driver.model.RouteModel
import com.norvaria.driver.util.color
import com.norvaria.driver.util.setDivider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.jetbrains.anko.append

class RoutesDialog : BottomSheetDialogFragment() {

    /**
     * The adapter is created on its first use in onStart, after onCreateView has set view;
     * touching it any earlier would fail at view!!.
     */
    private val adapter by lazy {
        OpenedRoutesAdapter(null).apply {
            bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_opened_route))
            view!!.findViewById<RecyclerView>(R.id.rv_opened_route).setDivider(1)
        }
    }

    /**
     * Defaults to a no-op, so if no listener was set, a tap only dismisses the sheet.
     */
    private var onSelected: (RouteModel) -> Unit = {}

    fun setOnSelectedListener(onSelected: (RouteModel) -> Unit) {
        this.onSelected = onSelected
    }

    companion object {
        fun newInstance(routes: ArrayList<RouteModel>): RoutesDialog = RoutesDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("routes", routes)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_opened_city, container, false)
    }

    override fun onStart() {
        super.onStart()
        val routes: ArrayList<RouteModel>? = arguments?.getParcelableArrayList("routes")
        adapter.setNewData(routes)
        // The position indexes the same list given to setNewData, so a row can only be tapped when
        // routes was non-null.
        adapter.setOnItemClickListener { _, _, position ->
            onSelected(routes!![position])
            dialog?.dismiss()
        }
    }

    inner class OpenedRoutesAdapter(data: List<RouteModel>?) : BaseQuickAdapter<RouteModel, BaseViewHolder>(R.layout.item_opened_route, data) {

        override fun convert(helper: BaseViewHolder, item: RouteModel) {
            helper.setText(R.id.tv_start, item.startLocation)
            helper.setText(R.id.tv_end, item.endLocation)

            val span = SpannableStringBuilder()
            span.append("￥")
            // Only the price text gets the spans: 20dp size, accent colour and serif face; the
            // currency sign before it and the unit suffix after it keep the row's default style.
            span.append(
                    item.price!!, AbsoluteSizeSpan(20, true), ForegroundColorSpan(context!!.color(R.color.colorAccent)), TypefaceSpan("serif")
            )
            span.append("元/座")
            helper.setText(R.id.tv_price, span)
        }
    }
}
