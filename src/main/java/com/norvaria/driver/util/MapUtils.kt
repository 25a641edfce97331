/*
 * Wraps the AMap route search so a caller can ask for a driving route and get the answer through a
 * callback. calculateDriveRoute builds a RouteSearch, attaches a listener made by routeListener
 * and then starts the asynchronous query, so the result arrives later through that listener.
 */
package com.norvaria.driver.util

import android.content.Context
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

object MapUtils {

    /**
     * The walk, bus and ride callbacks are left empty, so only a driving search ever reaches
     * onRouteSearched.
     */
    private fun routeListener(onRouteSearched: (DriveRouteResult?) -> Unit) =
        object : RouteSearch.OnRouteSearchListener {
            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                when {
                    // Only code 1000 hands on the result; any other code answers null.
                    errorCode == 1000 -> onRouteSearched(result)
                    else -> onRouteSearched(null)
                }
            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }
        }

    /**
     * 计算驾车路线
     */
    fun calculateDriveRoute(context: Context, fromAndTo: RouteSearch.FromAndTo, onResult: (DriveRouteResult?) -> Unit) {
        RouteSearch(context).apply {
            // The listener is set before the search starts so it is in place when the asynchronous
            // answer comes; the mode value 2 and the other arguments are passed to DriveRouteQuery
            // unchanged.
            setRouteSearchListener(routeListener(onResult))
            calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""))
        }
    }
}
