/*
 * Runs turn-by-turn car navigation for a screen through the AMap navigation singleton and ties its
 * teardown to an Android lifecycle. initNav must run first: it sets the lateinit navView, stores
 * the location and GPS callbacks, styles the view and registers this object as the navigator's
 * listener. startNav then picks route markers by mode and requests a drive route off the main
 * thread. The navigator answers through onCalculateRouteSuccess, which restarts guidance, and
 * keeps calling onLocationChange, onNaviInfoUpdate and onGpsOpenStatus, which pass their values to
 * the stored lambdas. Pause, resume and destroy events of the observed lifecycle reach navView and
 * release, so they also need initNav to have run.
 */
package com.norvaria.driver.manager

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.autonavi.tbt.TrafficFacilityInfo
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

/**
 * Registers itself with the given lifecycle at construction, so the lifecycle methods below can
 * fire from then on, even before initNav has been called.
 */
class NavManager(lifecycle: Lifecycle, context: Context) :
    AMapNaviListener,
    LifecycleObserver {

    /**
     * Resolved on first use with the application context; every later call and callback here uses
     * that same instance.
     */
    private val aMapNavi by lazy { AMapNavi.getInstance(context.applicationContext) }
    /**
     * Set only by initNav; calling startNav, or receiving a pause, resume or destroy event, before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var navView: AMapNaviView
    private var onLocChange: ((AMapNaviLocation?) -> Unit)? = null
    /**
     * Defaults to a no-op, unlike the two nullable callbacks, so navigation updates that arrive
     * before startNav are dropped without a null check.
     */
    private var onNavInfoUpdate: ((NaviInfo?) -> Unit) = {}
    private var onGPSOpen: ((Boolean) -> Unit)? = null

    /**
     * All four icons are loaded lazily; release recycles each one, which forces any icon not yet
     * used to load first.
     */
    private val carBitmap by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ic_owner_car) }
    private val startBitmap by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ic_start_point) }
    private val endBitmap by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ic_end_point) }
    private val emptyBitmap by lazy { BitmapDescriptorFactory.fromResource(R.drawable.ic_null) }

    init {
        lifecycle.addObserver(this)
    }

    fun initNav(
        navView: AMapNaviView,
        listener: ((AMapNaviLocation?) -> Unit)? = null,
        onGPSOpen: ((Boolean) -> Unit)? = null
    ) {
        this.navView = navView
        onLocChange = listener
        this.onGPSOpen = onGPSOpen


        // A fresh options object on each call; its start and end icons are the defaults that
        // startNav later replaces according to mode.
        val viewOptions = AMapNaviViewOptions()

        viewOptions.isLayoutVisible = false
        viewOptions.tilt = 45
        viewOptions.isAutoChangeZoom = true
        viewOptions.isAutoDrawRoute = false
        viewOptions.isCompassEnabled = false
        viewOptions.isTrafficLayerEnabled = false
        viewOptions.isTrafficLine = true
        viewOptions.isTrafficBarEnabled = true

        // Keeps the car icon at half the view's width and half its height, the middle of the view.
        viewOptions.setPointToCenter(.5, .5)
        viewOptions.setCarBitmap(carBitmap.bitmap)
        viewOptions.isSettingMenuEnabled = false
        viewOptions.isScreenAlwaysBright = true
        viewOptions.isRouteListButtonShow = true
        viewOptions.isModeCrossDisplayShow = false
        viewOptions.isAutoLockCar = true
        viewOptions.isLaneInfoShow = false
        viewOptions.isCameraInfoUpdateEnabled = false
        viewOptions.isTrafficInfoUpdateEnabled = false
        viewOptions.setStartPointBitmap(startBitmap.bitmap)
        viewOptions.setEndPointBitmap(endBitmap.bitmap)
        navView.viewOptions = viewOptions
        navView.naviMode = 0

        // The map may be null; when present, rotate and tilt gestures are turned off so the user
        // cannot move away from the 45-degree tilt set above.
        navView.map?.uiSettings?.run {
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
        }
        // The built-in voice is off, and both onGetNavigationText overrides are empty, so this
        // class produces no spoken guidance.
        aMapNavi.setUseInnerVoice(false)
        // Route results, locations, GPS state and guidance come back through this listener.
        aMapNavi.addAMapNaviListener(this)
    }


    /**
     * A null start uses the calculateDriveRoute overload that takes only a destination list. Each
     * call replaces the navigation-info callback stored by the previous call.
     */
    fun startNav(start: LatLng? = null, end: LatLng, mode: Int, onNavInfoUpdate: (NaviInfo?) -> Unit = {}) {
        this.onNavInfoUpdate = onNavInfoUpdate


        // mode=0 出发去装车点
        // mode=1 从装车点到目的地

        when (mode) {
            // Both modes hide the start marker with the empty icon; mode 0 puts the start icon at
            // the destination, and mode 1 puts the end icon there. Any other mode keeps whatever
            // markers were set before.
            0 -> {
                navView.viewOptions.setStartPointBitmap(emptyBitmap.bitmap)
                navView.viewOptions.setEndPointBitmap(startBitmap.bitmap)


            }
            1 -> {
                navView.viewOptions.setStartPointBitmap(emptyBitmap.bitmap)
                navView.viewOptions.setEndPointBitmap(endBitmap.bitmap)
            }
        }

        // 不走高速，不躲避拥堵，不避免收费
        var strategy = 0
        // If the conversion throws, strategy stays 0 and the route is still requested with that
        // value.
        try {
            strategy = aMapNavi.strategyConvert(false, false, false, false, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Route calculation runs on an Anko background thread; its result comes back through the
        // listener callbacks, not to this method.
        if (start == null) {
            doAsync {
                aMapNavi.calculateDriveRoute(
                    arrayListOf(NaviLatLng(end.latitude, end.longitude)),
                    null,
                    strategy
                )
            }
        }
        else {
            doAsync {
                aMapNavi.calculateDriveRoute(
                    arrayListOf(NaviLatLng(start.latitude, start.longitude)),
                    arrayListOf(NaviLatLng(end.latitude, end.longitude)),
                    null,
                    strategy
                )
            }
        }

    }


    override fun onInitNaviFailure() {
    }

    override fun onInitNaviSuccess() {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onGetNavigationText(type: Int, text: String?) {
    }

    /**
     * Passes every location fix, null included, to the listener given to initNav, if there is one.
     */
    override fun onLocationChange(location: AMapNaviLocation?) {
        onLocChange?.let {
            it.invoke(location)
        }
    }

    override fun onGetNavigationText(text: String?) {

    }

    override fun onArriveDestination() {
    }

    override fun onStartNavi(type: Int) {
    }

    override fun onCalculateRouteSuccess(routeIds: IntArray?) {
    }

    override fun onCalculateRouteFailure(errorInfo: Int) {
    }

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
    }

    override fun notifyParallelRoad(parallelRoadStatus: Int) {
    }

    override fun OnUpdateTrafficFacility(facilityInfo: TrafficFacilityInfo?) {
    }


    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {
    }

    /**
     * Calls the lambda stored by the most recent startNav, or the default no-op if startNav has
     * not run yet.
     */
    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
        onNavInfoUpdate.invoke(naviInfo)
    }

    override fun onGpsOpenStatus(enabled: Boolean) {
        // Passes the GPS on/off state to the callback from initNav; nothing happens if none was
        // given.
        onGPSOpen?.invoke(enabled)
    }

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {

    }

    override fun updateIntervalCameraInfo(
        p0: AMapNaviCameraInfo?, p1: AMapNaviCameraInfo?, p2: Int
    ) {

    }

    override fun onPlayRing(p0: Int) {


    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onEndEmulatorNavi() {
    }

    override fun showModeCross(p0: AMapModelCross?) {
    }

    override fun hideModeCross() {
    }

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {
    }

    override fun showLaneInfo(p0: AMapLaneInfo?) {
    }

    override fun hideLaneInfo() {
    }

    /**
     * Stops any guidance already running before starting again, so each successful calculation,
     * including one from a repeated startNav, restarts guidance on the new route.
     */
    override fun onCalculateRouteSuccess(p0: AMapCalcRouteResult?) {
        aMapNavi.stopNavi()
        aMapNavi.startNavi(1)
    }

    override fun onArrivedWayPoint(p0: Int) {
    }

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {
    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
    }

    /**
     * A failure only logs its error code; no callback reaches the caller, so the screen gets no
     * notice that routing failed.
     */
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
        DriverApp.log.run {
            info("--------------------------------------------")
            info("路线计算失败：错误码= ${result?.errorCode}")
            info("错误码详细链接见：http://lbs.amap.com/api/android-navi-sdk/guide/tools/errorcode/")
            info("--------------------------------------------")
        }
    }

    override fun showCross(p0: AMapNaviCross?) {
    }

    override fun hideCross() {
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
    }

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        println("NavManager.onActivityPause")
        // Passes the pause on to the navigation view, which must already have been set by initNav.
        navView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        println("NavManager.onActivityResume")
        navView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        println("NavManager.onActivityDestroy")
        // Destroying the lifecycle owner releases everything, so the caller does not need to call
        // release itself.
        release()
    }

    fun release() {
        // Recycling each bitmap goes through its lazy delegate, so an icon that was never used is
        // loaded just to be recycled.
        carBitmap.recycle()
        startBitmap.recycle()
        endBitmap.recycle()
        emptyBitmap.recycle()

        // The listener is removed before the view and navigator are torn down, so later navigator
        // callbacks no longer reach this object.
        aMapNavi.removeAMapNaviListener(this)
        navView.onDestroy()

        aMapNavi.stopNavi()
        aMapNavi.destroy()
    }
}
