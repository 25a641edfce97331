/*
 * Click handler for ending a trip. After the driver confirms, it gets the network time, asks
 * TrackManager for the distance travelled on the order's track since its start time, and sends
 * that distance with the last accurate position to confirmReach. The buttons are disabled as soon
 * as the driver confirms. Every failure path here re-enables them and shows a toast, while the
 * success path doesn't re-enable them itself.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.getNetTime
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.toTimeInMillis
import org.jetbrains.anko.alert

/**
 * @see （结束行程点击）
 */
internal class EndTripClick(
        private val listener: InitViewListener,
        private val orderModel: OrderModel
) : (View) -> Unit {

    override fun invoke(it: View) {
        listener.activity.alert(
                "结束行程后，将停止计费，现在结束吗?",
                "结束行程") {
            positiveButton(android.R.string.yes) {
                // Disabling first keeps a second tap from starting another check while the network
                // time and distance lookups are pending.
                listener.activity.changeButtonState(false, true)
                // A null date goes to the network error branch below, which restores the buttons.
                this@alert.getNetTime { date ->
                    if (date != null) {
                        val nowTime = date.timeInMillis
                        try {
                            // startTime must be set here, or `!!` throws into the catch below.
                            val startTime = orderModel.netsendsingle.startTime!!.toTimeInMillis()
                            TrackManager.queryTrackDistance(
                                startTime,
                                nowTime,
                                orderModel.netsendsingle.trackId) { distance ->
                                val distanceStr = "%.1f".format(distance / 1000)
                                val lastPos = LocationManager.get().lastAccurateLocation
                                if (lastPos != null) {
                                    // The position is converted with gcj02_To_Bd09 and sent as a
                                    // "latitude,longitude" string, and the order id must be set
                                    // for the call below.
                                    val newPos = CoordinateConverter.gcj02_To_Bd09(lastPos.latitude, lastPos.longitude)
                                    listener.activity.viewModel.confirmReach(
                                        orderModel.netsendsingle.id!!,
                                        distanceStr,
                                        "${newPos.latitude},${newPos.longitude}")
                                } else {
                                    // Without a last accurate location nothing is sent, and the
                                    // driver can retry because the buttons come back.
                                    listener.activity.changeButtonState(true, false)
                                    listener.activity.myToast("无法获取当前位置，请重试")
                                }
                            }
                        } catch (e: Exception) {
                            // This only restores the buttons when the start time or
                            // queryTrackDistance throws while it is being called.
                            listener.activity.changeButtonState(true, false)
                            listener.activity.myToast("轨迹校验失败，请重试。")
                        }
                    } else {
                        listener.activity.changeButtonState(true, false)
                        listener.activity.myToast("网络错误，请稍候重试")
                    }
                }
            }
            // Cancelling only closes the dialog and leaves the buttons untouched.
            negativeButton(android.R.string.no) {
            }
        }.show()
    }


}
