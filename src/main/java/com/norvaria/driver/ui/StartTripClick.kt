/*
 * Asks the driver to confirm starting the trip, since billing begins at that point. On yes it
 * switches the button state and sends the order id with the last accurate location to
 * confirmAboard.
 */
package com.norvaria.driver.ui

import android.view.View
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.myToast
import org.jetbrains.anko.alert

class StartTripClick(
    private val outer: InitViewListener,
    private val orderModel: OrderModel
) : (View) -> Unit {
    override fun invoke(it: View) {
        outer.activity.alert("行程开始后，将开始计费，现在开始吗?", "开始行程") {
            positiveButton(android.R.string.yes) {
                outer.activity.changeButtonState(false, true)
                //获取位置信息
                val lastLocation = LocationManager.get().lastAccurateLocation
                // Without a stored location fix, the button is restored and a retry toast is
                // shown, so no request is sent.
                if (lastLocation != null) {
                    // Converts GCJ-02 to BD-09 and sends it as "lat,lng".
                    val bd09 =
                        CoordinateConverter.gcj02_To_Bd09(lastLocation.latitude, lastLocation.longitude)
                    outer.activity.viewModel.confirmAboard(
                        orderModel.netsendsingle.id!!,
                        "${bd09.latitude},${bd09.longitude}"
                    )
                } else {
                    outer.activity.changeButtonState(true, false)
                    outer.activity.myToast("定位异常，请重试")
                }

            }
            // Choosing no leaves the button untouched, because the state change only runs on yes.
            negativeButton(android.R.string.no) {

            }
        }.show()
    }
}
