/*
 * Opens the AMap driving-navigation page toward a ride's pickup or drop-off point, or toward a raw
 * coordinate string, and serves as that page's callback. Both open overloads build the same params
 * with the page's inner voice turned off, so guidance text reaches onGetNavigationText and is
 * spoken through a shared iFlytek synthesizer. Arriving at the destination closes the route page,
 * and leaving the page speaks a closing phrase.
 */
package com.norvaria.driver.manager

import android.content.Context
import android.view.View
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviTheme
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.amap.api.navi.INaviInfoCallback
import com.amap.api.navi.model.AMapNaviLocation
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.CoordinateConverter
import com.iflytek.cloud.SpeechSynthesizer

class NavPager(val context: Context) : INaviInfoCallback {
    override fun getCustomMiddleView(): View? {
        return null
    }

    override fun getCustomNaviBottomView(): View? {
        return null
    }

    override fun getCustomNaviView(): View? {
        return null
    }

    /**
     * Created on first use with the context given to the constructor, so no synthesizer exists
     * until some text must be spoken.
     */
    private val synthesizer: SpeechSynthesizer by lazy { SpeechSynthesizer.createSynthesizer(context, null) }

    /**
     * Closes the route page at arrival whether the run is real or emulated.
     */
    override fun onArriveDestination(isEmulator: Boolean) {
        AmapNaviPage.getInstance().exitRouteActivity()
    }

    override fun onStartNavi(p0: Int) {
    }

    override fun onCalculateRouteSuccess(p0: IntArray?) {
    }

    override fun onCalculateRouteFailure(p0: Int) {

    }

    override fun onInitNaviFailure() {
    }

    override fun onArrivedWayPoint(p0: Int) {
    }

    /**
     * Each guidance line goes straight to the synthesizer, which is what lets the inner voice stay
     * off.
     */
    override fun onGetNavigationText(text: String?) {
        synthesizer.startSpeaking(text, null)
    }

    override fun onScaleAutoChanged(p0: Boolean) {
    }

    override fun onLocationChange(p0: AMapNaviLocation?) {
    }

    override fun onNaviDirectionChanged(p0: Int) {
    }

    override fun onMapTypeChanged(p0: Int) {
    }

    override fun onDayAndNightModeChanged(p0: Int) {
    }

    override fun onBroadcastModeChanged(p0: Int) {
    }

    override fun onReCalculateRoute(p0: Int) {
    }

    override fun onExitPage(p0: Int) {
        // Speaks the fixed end-of-navigation phrase on every exit from the page.
        synthesizer.startSpeaking("导航结束", null)
    }

    override fun onStrategyChanged(p0: Int) {
    }

    override fun onStopSpeaking() {
    }



    /**
     * Type 0 targets startPoint and startLocation, type 1 targets endPoint and endLocation. Any
     * other type leaves both lateinit locals unset, so reading point throws, and a null field
     * throws at the !!.
     */
    fun open(type: Int, rideInfo: OrderModel.Netsendsingle) {
        lateinit var point: List<String> //起点or终点坐标
        lateinit var name: String //起点or终点名字
        when (type) {
            0 -> {// 起点
                point = rideInfo.startPoint!!.split(",")
                name = rideInfo.startLocation!!
            }
            1 -> {// 目的地
                point = rideInfo.endPoint!!.split(",")
                name = rideInfo.endLocation!!
            }
        }
        // The first and second comma-separated parts pass through bd09_To_Gcj02 before becoming
        // the target, unlike the string overload below.
        val latLng = CoordinateConverter.bd09_To_Gcj02(point[0].toDouble(), point[1].toDouble())
        val targetPOI = Poi(name, LatLng(latLng.latitude, latLng.longitude), "")
        // Only the end POI is given; the start and way points are null.
        val params = AmapNaviParams(
                null,
                null,
                targetPOI,
                AmapNaviType.DRIVER,
                AmapPageType.NAVI)
        params.isUseInnerVoice = false
        params.theme = AmapNaviTheme.WHITE
        AmapNaviPage.getInstance().showRouteActivity(context, params, this)
    }

    /**
     * Takes "first,second" and uses the second part as latitude and the first as longitude, with
     * no conversion and an empty name, e.g. "116.4,39.9" gives LatLng(39.9, 116.4).
     */
    fun open(endPoint: String) {
        val point = endPoint.split(",")
        var targetPOI = Poi("", LatLng(point.get(1).toDouble(), point.get(0).toDouble()), "")
        val params = AmapNaviParams(
                null,
                null,
                targetPOI,
                AmapNaviType.DRIVER,
                AmapPageType.NAVI)
        params.isUseInnerVoice = false
        params.theme = AmapNaviTheme.WHITE
        AmapNaviPage.getInstance().showRouteActivity(context, params, this)
    }
}
