/*
 * Binds each processing order to a list row, showing a drive distance, a place and a reminder that
 * all depend on the order's status, plus booking-type labels and a row of page dots. The distance
 * comes from an asynchronous drive-route search between an order point and the driver's location.
 * The search callback writes to the row only if the row still holds that order. updateData stores
 * the location at once, but it replaces the list only while the list is neither dragged nor
 * settling.
 */
package com.norvaria.driver.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.norvaria.driver.R
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.MapUtils
import com.norvaria.driver.util.convert2Gcj02LatLng
import com.norvaria.driver.util.convert2PopularDate
import com.norvaria.driver.util.convertToKilometre
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.wrapContent

/**
 * myLocation is read on every bind; while it is null, no route search starts for any status.
 */
class ProcessingOrdersAdapter(val context: Context, var myLocation: AMapLocation?) : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_processing_order) {

	override fun convert(helper: BaseViewHolder, item: OrderModel) {
		// Each order must carry netsendsingle or the !! throws; the states that search also need a
		// non-null startPoint or endPoint.
		val netsendsingle = item.netsendsingle!!
		// The row's order, so a late distance for an order the row no longer shows is dropped.
		helper.itemView.tag = item

		// 距离显示：按状态计算当前位置到起点或终点的驾车距离
		val tvDistance = helper.getView<TextView>(R.id.tv_distance)
		when (netsendsingle.status) {
			0, 3 -> {
				// 距起点km
				myLocation?.apply {
					val latLng = netsendsingle.startPoint!!.convert2Gcj02LatLng()
					val fromPoint = LatLonPoint(latLng.latitude, latLng.longitude)
					// The route runs from the order's point to the driver, whose latitude and
					// longitude come from myLocation inside apply.
					val toPoint = LatLonPoint(latitude, longitude)
					val fromAndTo = RouteSearch.FromAndTo(fromPoint, toPoint)
					MapUtils.calculateDriveRoute(context, fromAndTo) {
						if (helper.itemView.tag != item) return@calculateDriveRoute
						tvDistance.text = if (it == null) "" else {
							// Uses the shortest returned path: with path distances 3200 and 2800,
							// the 2800 is passed to convertToKilometre after "距您". A null result
							// or an empty path list gives an empty text.
							if (!it.paths.isNullOrEmpty()) "距您" + it.paths.minBy { it.distance }?.distance?.convertToKilometre() else ""
						}
					}
				}
			}
			31, 4 -> {
				// 距终点km
				myLocation?.apply {
					val latLng = netsendsingle.endPoint!!.convert2Gcj02LatLng()
					val fromPoint = LatLonPoint(latLng.latitude, latLng.longitude)
					val toPoint = LatLonPoint(latitude, longitude)
					val fromAndTo = RouteSearch.FromAndTo(fromPoint, toPoint)
					MapUtils.calculateDriveRoute(context, fromAndTo) {
						if (helper.itemView.tag != item) return@calculateDriveRoute
						tvDistance.text = if (it == null) "" else {
							if (!it.paths.isNullOrEmpty()) "距您" + it.paths.minBy { it.distance }?.distance?.convertToKilometre() else ""
						}
					}
				}
			}
			33 -> {
				// bookType 为 6 时显示到起点的距离，否则显示目的地
				if (netsendsingle.bookType != 6) {
					tvDistance.text = "准备前往" + netsendsingle.endLocation
				} else {
					// 距起点km
					myLocation?.apply {
						val latLng = netsendsingle.startPoint!!.convert2Gcj02LatLng()
						val fromPoint = LatLonPoint(latLng.latitude, latLng.longitude)
						val toPoint = LatLonPoint(latitude, longitude)
						val fromAndTo = RouteSearch.FromAndTo(fromPoint, toPoint)
						MapUtils.calculateDriveRoute(context, fromAndTo) {
							if (helper.itemView.tag != item) return@calculateDriveRoute
							tvDistance.text = if (it == null) "" else {
								if (!it.paths.isNullOrEmpty()) "距您" + it.paths.minBy { it.distance }?.distance?.convertToKilometre() else ""
							}
						}
					}
				}
			}
			42 -> tvDistance.text = ""
			else -> tvDistance.text = ""
		}

		// bookType 为 6 时显示人数与订单类型
		if (netsendsingle.bookType != 6) {
			helper.run {
				setGone(R.id.tv_num, false)
				setGone(R.id.tv_order_type, false)
			}
		} else {
			// setGone with true shows the view, so the passenger count appears only when
			// ccUserType is 1. The order type always appears, as 拼车 for ccUserType 1 and 包车
			// otherwise.
			helper.setGone(R.id.tv_num, netsendsingle.ccUserType == 1)
					.setText(R.id.tv_num, netsendsingle.passengerNum.toString() + "人")
					.setGone(R.id.tv_order_type, true)
					.setText(R.id.tv_order_type, if (netsendsingle.ccUserType == 1) "拼车" else "包车")
		}

		// 状态文案
		helper.setText(R.id.tv_state, when (netsendsingle.status) {
			0, 3 -> "请前往" + netsendsingle.startLocation
			31 -> "请前往" + netsendsingle.endLocation
			4 -> "请前往" + netsendsingle.endLocation
			33 -> if (netsendsingle.bookType != 6) "您已到达" + netsendsingle.startLocation else "请前往" + netsendsingle.startLocation
			42 -> "您已到达" + netsendsingle.endLocation
			else -> ""
		})

		// 提示文案
		helper.setText(R.id.tv_msg, when (netsendsingle.status) {
			0, 3 -> {
				// 时间计算
				val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				(if (netsendsingle.pretype != 0) {
					// When pretype is not 0, pretime must match the yyyy-MM-dd HH:mm:ss pattern or
					// parse throws; a pretype of 0 asks for arrival as soon as possible instead.
					val date = sdf.parse(netsendsingle.pretime)
					val day = date.convert2PopularDate()
					// %tR gives the 24-hour hour and minute, so 2024-05-01 14:05:30 yields 14:05,
					// appended to the day text.
					val time = String.format("%tR", date)
					"请于" + day + time + "前到达 "
				} else "请尽快到达")
			}
			31 -> "请提醒乘客及时支付"
			4 -> "行程中，请注意安全"
			33 -> {
				if (netsendsingle.bookType != 6) {
					"请等待乘客上车"
				} else {
					val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					(if (netsendsingle.pretype != 0) {
						// Same deadline text as for statuses 0 and 3, used when bookType is 6.
						val date = sdf.parse(netsendsingle.pretime)
						val day = date.convert2PopularDate()
						val time = String.format("%tR", date)
						"请于" + day + time + "前到达 "
					} else "请尽快到达")
				}
			}
			42 -> "请确认行程费用"
			else -> ""
		}).addOnClickListener(R.id.btn_view)

		// 滑动指示器
		val container = helper.getView<LinearLayout>(R.id.indicator_container)
		// Rows are recycled, so dots from an earlier bind are cleared before rebuilding.
		container.removeAllViews()
		for (i in 0 until data.size) {
			val iv = ImageView(helper.itemView.context).apply {
				val params = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
					horizontalMargin = dip(4)
				}
				layoutParams = params
				// One dot per order in the adapter, with this row's position checked: with 3
				// orders and the row at position 1, the second dot is checked.
				setImageResource(if (i == helper.adapterPosition) R.drawable.ic_indicator_checked else R.drawable.ic_indicator_unchecked)
			}
			container.addView(iv)
		}
	}

	fun updateData(list: List<OrderModel>, location: AMapLocation?) {
		// The location is kept even when the list replacement is skipped, so later binds search
		// from it.
		this.myLocation = location
		// 列表拖动或惯性滚动时不刷新数据
		if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
			replaceData(list)
		}
	}
}
