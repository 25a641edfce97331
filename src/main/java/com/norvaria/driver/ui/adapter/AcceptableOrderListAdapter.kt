/*
 * Lists orders a driver can grab, filling each row in two stages. A background step converts the
 * order's start point and requests a driving route from it to the driver's stored location, then a
 * UI-thread step sets the time, addresses and grab-button click. Each row view is tagged with its
 * order, so both stages drop results once the row shows another order. updateData and
 * updateDistance replace the stored location, and each rebind recomputes the distance.
 */
package com.norvaria.driver.ui.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.norvaria.driver.R
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.MapUtils
import com.norvaria.driver.util.convert2PopularDate
import com.norvaria.driver.util.convertToKilometre
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import java.text.SimpleDateFormat
import java.util.Locale

class AcceptableOrderListAdapter(list: ArrayList<OrderModel>?, private var myLocation: AMapLocation)
    : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_grab_order, list) {

     /**
      * Only the onComplete blocks use this, to parse pretime values in this exact pattern.
      */
     private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        // The row's order, so a late answer for an order the row no longer shows is dropped.
        helper.itemView.tag = item
        doAsync {
            // startPoint must hold at least two comma-separated numbers; the first two parts go to
            // the converter in that order.
            val startCoordinates = item.netsendsingle?.startPoint?.split(",")!!

            //  计算订单起始点距离我的距离
            val gcj02 = CoordinateConverter.bd09_To_Gcj02(
                (startCoordinates[0]).toDouble(),
                (startCoordinates[1]).toDouble()
            )
            RouteSearch.FromAndTo(
                LatLonPoint(gcj02.latitude, gcj02.longitude),
                LatLonPoint(
                    myLocation.latitude, myLocation.longitude
                )

            ).let {
                // The row may be rebound while the route is computed, so the tag is checked before
                // the distance is written.
                MapUtils.calculateDriveRoute(helper.itemView.context, it) { result ->
                    if (helper.itemView.tag != item) return@calculateDriveRoute
                    val paths = result?.paths
                    // A null result or an empty path list gives an empty string, which also clears
                    // a distance left over from the row's previous order.
                    val distance = if (paths.isNullOrEmpty()) {
                        ""
                    } else {
                        "【距您${paths[0].distance.convertToKilometre()}】"
                    }
                    helper.getView<TextView>(R.id.tv_distance).text = distance
                }
            }

            onComplete {
                if (helper.itemView.tag != item) return@onComplete
                val time = when (item.netsendsingle!!.pretype) {
                    1 -> {
                        // 预约订单
                        val date = sdf.parse(item.netsendsingle!!.pretime)
                        // %tR prints 24-hour hour and minute, so a pretime at 14:05 shows the
                        // converted date followed by 14:05.
                        date.convert2PopularDate() + " " + String.format("%tR", date)
                    }
                    else -> {
                        // 即时订单
                        "即时订单"
                    }
                }

                helper.setText(R.id.tv_time, time)
                    ?.setText(R.id.tv_start_addr, item.netsendsingle!!.startLocation)
                    ?.setText(R.id.tv_end_addr, item.netsendsingle!!.endLocation)
                    ?.addOnClickListener(R.id.btn_grab)
            }
        }
    }

    /**
     * A null location keeps the previous one, but the list is still replaced.
     */
    fun updateData(list: List<OrderModel>, myLocation: AMapLocation?) {
        if (myLocation != null) {
            this.myLocation = myLocation
        }
        replaceData(list)
    }

    /**
     * 更新我的位置，进而更新接客地点距离我的距离
     */
    fun updateDistance(location: AMapLocation?) {
        location?.let {
            data.takeIf { l -> l.isNotEmpty() }?.let {
                // While the list is dragging or settling, the new location is not stored either,
                // so it has no effect until a later call.
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING &&
                    recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING
                ) {
                    myLocation = location
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun removeOrder(order: OrderModel) {
        // indexOf matches by equals, and an order that is not in the list is ignored.
        val index = data.indexOf(order)
        if (index != -1) {
            remove(index)
        }
    }

}
