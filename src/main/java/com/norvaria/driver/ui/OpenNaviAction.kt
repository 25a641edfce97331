package com.norvaria.driver.ui

import android.view.View
import com.amap.api.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope

/**
 * 点击搭载用户进入导航页面，启动地图导航
 */
class OpenNaviAction(private val activity: JourneyActivity, private val endP: LatLng): suspend (CoroutineScope, View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, v: View?) {
        // Navigates to the order's end point, the passenger's drop-off.
        activity.openNaviPage(endLocation = endP, isStart = false)
    }
}
