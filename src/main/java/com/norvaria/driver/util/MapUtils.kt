package com.norvaria.driver.util

import android.content.Context
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

object MapUtils {

    /**
     * One shared callback for the whole object; a second call before the first result arrives
     * replaces it, so the earlier caller never hears back.
     */
    private var onRouteSearched: (DriveRouteResult?) -> Unit = {}

    private val routeListener by lazy {
        object : RouteSearch.OnRouteSearchListener {
            override fun onDriveRouteSearched(p0: DriveRouteResult?, errorCode: Int) {
                when {
                    // Only code 1000 reaches the callback; any other code drops the result and
                    // onResult is never called.
                    errorCode == 1000 -> onRouteSearched(p0)
                }
            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }
        }
    }

    /**
     * 计算驾车路线
     */
    fun calculateDriveRoute(context: Context, fromAndTo: RouteSearch.FromAndTo, onResult: (DriveRouteResult?) -> Unit) {
        // Set before the search starts so the listener has it when the result comes back.
        onRouteSearched = onResult
        RouteSearch(context).apply {
            setRouteSearchListener(routeListener)
            calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""))
        }
    }
}
