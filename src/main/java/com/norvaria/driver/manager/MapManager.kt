/*
 * Owns one AMap view for a screen and republishes its location and camera callbacks as LiveData.
 * The constructor registers it with the lifecycle, and initMap then binds the MapView and styles
 * it. enableLocation and setCameraChangeEnable attach or detach this object as the map's listener;
 * before initMap those calls do nothing because map is null. Resume, pause and destroy are
 * forwarded to the MapView, and on destroy location is turned off and the car icon is recycled.
 */
package com.norvaria.driver.manager

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.MyLocationStyle
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.util.color

class MapManager(lifecycle: Lifecycle) : LifecycleObserver, AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener {

    val location by lazy { MutableLiveData<Location>() }
    val cameraFinishPos by lazy { MutableLiveData<CameraPosition>() }
    val cameraChangePos by lazy { MutableLiveData<CameraPosition>() }
    val cameraStartPos by lazy { MutableLiveData<CameraPosition>() }
    private var mapView: MapView? = null
    private var map: AMap? = null
    //小车图标
    private val carBitmap by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.ic_owner_car)
    }
    /**
     * True between gestures, so the next onCameraChange is reported as the start of a new camera
     * move.
     */
    private var isCameraStart = true

    init {
        lifecycle.addObserver(this)
    }

    fun initMap(mapView: MapView) {
        this.mapView = mapView
        this.map = mapView.map
        //设置可视化参数
        with(map!!.uiSettings) {
            isZoomControlsEnabled = false//设置放大缩小按钮
            isScaleControlsEnabled = false//设置是否显示比例尺控件
            isRotateGesturesEnabled = false//设置是否可旋转
            isTiltGesturesEnabled = false//设置地图是否能倾斜
            logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
        }
        //自定义定位蓝点展示样式
        val myLocationStyle = MyLocationStyle()
            .myLocationType(3)//定位模式
            .interval(5000)//执行定位频率
            .strokeWidth(0F)//定位精度圆边框宽度
            .radiusFillColor(DriverApp.instance.color(android.R.color.transparent))//透明
            .showMyLocation(true)
            .myLocationIcon(carBitmap)//设置小车
        // Applies the car icon and the transparent accuracy circle to the location dot that
        // appears once enableLocation(true) runs.
        map?.myLocationStyle = myLocationStyle
    }


    /**
     * 定位
     */
    fun enableLocation(isEnable: Boolean) {
        if (isEnable) {
            map?.setOnMyLocationChangeListener(this)
            map?.isMyLocationEnabled = true
        } else {
            map?.setOnMyLocationChangeListener(null)
            map?.isMyLocationEnabled = false
        }
    }

    /**
     * 地图滑动方法
     */
    fun setCameraChangeEnable(isEnable: Boolean) {
        if (isEnable) {
            map?.setOnCameraChangeListener(this)
        } else {
            map?.setOnCameraChangeListener(null)
        }
    }


    override fun onMyLocationChange(newLocation: Location?) {
        location.value = newLocation
    }

    override fun onCameraChangeFinish(position: CameraPosition?) {
        cameraFinishPos.value = position
        isCameraStart = true
    }

    override fun onCameraChange(position: CameraPosition?) {
        // For a drag that fires changes A, B and C and then finishes at F, cameraStartPos gets
        // only A, cameraChangePos gets A, B and C, and cameraFinishPos gets F before the flag
        // resets.
        if (isCameraStart) {
            cameraStartPos.value = position
            isCameraStart = false
        }
        cameraChangePos.value = position
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mapView?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mapView?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Location is detached before the bitmap it draws with is recycled and before the view is
        // destroyed.
        enableLocation(false)
        carBitmap.recycle()
        mapView?.onDestroy()
    }

    fun moveToMyLocation(isAnimate: Boolean = true) {
    }
}
