/*
 * Navigation callback bound to the journey activity through its factory. It reacts to exactly one
 * event: exiting the navigation page with type 2 makes the activity play the navigation-stop voice
 * clip. All other callbacks are empty.
 */
package com.norvaria.driver.ui

import android.view.View
import com.amap.api.navi.INaviInfoCallback
import com.amap.api.navi.model.AMapNaviLocation
import com.norvaria.driver.R

class NaviInfoCallback(
    private val owner: NaviInfoCallbackFactory
) : INaviInfoCallback {
    override fun onExitPage(type: Int) {
        // Exit types other than 2 fall through the `when` and play nothing.
        when (type) {
            2 -> owner.activity.playMedia(R.raw.voice_navi_stop)
        }
    }

    override fun onInitNaviFailure() {
    }

    override fun onCalculateRouteSuccess(p0: IntArray?) {
    }

    override fun onCalculateRouteFailure(p0: Int) {
    }

    override fun onReCalculateRoute(p0: Int) {}
    override fun onArriveDestination(p0: Boolean) {
    }

    override fun onStartNavi(p0: Int) {
    }

    override fun onArrivedWayPoint(p0: Int) {
    }

    override fun onMapTypeChanged(p0: Int) {
    }

    override fun onGetNavigationText(p0: String?) {
    }

    override fun onLocationChange(p0: AMapNaviLocation?) {
    }

    override fun onScaleAutoChanged(p0: Boolean) {
    }

    override fun onNaviDirectionChanged(p0: Int) {
    }

    override fun onDayAndNightModeChanged(p0: Int) {}
    override fun onBroadcastModeChanged(p0: Int) {}
    override fun onStrategyChanged(p0: Int) {}
    /**
     * These three getters return null, so this callback supplies no custom views.
     */
    override fun getCustomNaviBottomView(): View? = null
    override fun getCustomNaviView(): View? = null
    override fun getCustomMiddleView(): View? = null
    override fun onStopSpeaking() {}
}
