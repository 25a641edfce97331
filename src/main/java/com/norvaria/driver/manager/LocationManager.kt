/*
 * Wraps one AMap location client as a process-wide singleton that feeds fixes to map layers and
 * observers. init builds the client and registers this object as its listener and as an observer
 * of the given lifecycle, so init must run before any lifecycle event reaches it. ON_CREATE starts
 * locating and ON_DESTROY tears the client down. Each fix flows through onLocationChanged into
 * currentLocation, then to every listener the map activated, and, when accurate enough, into
 * lastAccurateLocation.
 */
package com.norvaria.driver.manager

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.LocationSource

class LocationManager private constructor() : LifecycleObserver, AMapLocationListener, LocationSource {

    /**
     * Kept only for fixes whose accuracy is 200 or less; a fix with accuracy 350 leaves the
     * previous value in place.
     */
    var lastAccurateLocation: AMapLocation? = null//获取最近的精确定位点(200米)
    private val listeners = mutableListOf<LocationSource.OnLocationChangedListener>()
    private lateinit var aMapLocationClient: AMapLocationClient
    var currentLocation = MutableLiveData<AMapLocation>()

    override fun deactivate() {
        println("LocationManager.deactivate")
        // Removes the most recently activated listener rather than a specific one.
        listeners.removeAt(listeners.lastIndex)
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        println("LocationManager.activate")
        listeners.add(listener)
    }

    override fun onLocationChanged(location: AMapLocation?) {
        currentLocation.value = location
        if (listeners.isNotEmpty()) {
            listeners.forEach { it.onLocationChanged(location) }
        }
        if (location != null && location.accuracy <= 200) {
            lastAccurateLocation = location
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        aMapLocationClient.startLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        println("LocationManager +销毁定位")
        aMapLocationClient.onDestroy()
    }

    fun init(context: Context, lifecycle: Lifecycle) {
        val option = AMapLocationClientOption()
        // Requests a fix every 5000 ms.
        option.interval = 5000
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isNeedAddress = true
        option.isLocationCacheEnable = true
        aMapLocationClient = AMapLocationClient(context)
        aMapLocationClient.setLocationOption(option)
        aMapLocationClient.setLocationListener(this)
        lifecycle.addObserver(this)
    }


    companion object {
        private var instance: LocationManager? = null
            get() {
                if (field == null)
                    field = LocationManager()
                return field
            }

        fun get(): LocationManager {
            // The instance getter creates the object on first access, so this returns the same
            // non-null object on every call.
            return instance!!
        }
    }
}
