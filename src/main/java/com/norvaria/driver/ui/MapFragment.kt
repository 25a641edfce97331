/*
 * Shows an AMap map that follows the device location and draws a heatmap of trace points for the
 * current city. On the first location fix it centres the camera, records the city, stores a
 * refresh timestamp and asks the activity-shared DriveViewModel for page 1. The aroundCarData
 * observer draws each list it receives as a new heatmap overlay and requests the next page when a
 * list holds 100 or more points. The refresh button clears the map and starts again from page 1,
 * but only when no load is pending and ten minutes have passed since the stored timestamp.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.HeatmapTileProvider
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.TileOverlayOptions
import com.norvaria.driver.R
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.model.TraceResult
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.put
import com.norvaria.driver.viewmodel.DriveViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MapFragment : Fragment() {
    private lateinit var mapView: MapView
    /**
     * Milliseconds: 10 * 60 * 1000 = 600000, compared against differences of
     * System.currentTimeMillis values.
     */
    private val minRefreshInterval = 10 * 60 * 1000 //10分钟以内不能重复刷新热力图
    private var currentLocation: AMapLocation? = null
    /**
     * Makes the camera move and the first city query happen on the first location callback only.
     */
    private var isFirstLoc = true
    /**
     * Next page to request; reset to 1 by a refresh and pre-incremented when a full page arrives.
     */
    private var page = 1
    private lateinit var viewModel: DriveViewModel
    private var currentCity = ""
    /**
     * Starts true because the first query is sent automatically on the first fix; refresh taps are
     * refused until a list arrives.
     */
    private var isHeatMapLoading = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one DriveViewModel instance with
        // anything else in that activity.
        viewModel = ViewModelProviders.of(activity!!).get(DriveViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        mapView = view.findViewById(R.id.map_view)
        // initMap passes the saved state to mapView.onCreate, which has to run before mapView.map
        // is configured.
        initMap(savedInstanceState)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        viewModel.aroundCarData.observe(
                viewLifecycleOwner,
                object : Observer<List<TraceResult>> {
                    override fun onChanged(list: List<TraceResult>?) {
                        list?.let {
                            // An empty result draws nothing but ends the loading, so a refresh can ask again.
                            if (list.isEmpty()) {
                                isHeatMapLoading = false
                                return
                            }
                            println("MapFragment.initMap size => ${list.size}")
                            // A list of 100 or more is treated as possibly followed by more: with
                            // 100 points on page 1, page becomes 2 and page 2 is requested before
                            // page 1 is drawn.
                            if (list.size >= 100) {
                                queryCityTrace(currentCity, ++page)
                            }
                            addTraceOverlay(list)
                        }
                    }
                }
        )
        view.findViewById<FloatingActionButton>(R.id.fab_refresh).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                if (isHeatMapLoading) {
                    myToast("热力图加载中...")
                    return
                }
                val lastRefreshTime = getConfig(this@MapFragment).getLong("lastTraceRefreshTime", 0L)
                val current = System.currentTimeMillis()
                val dif = current - lastRefreshTime
                if (dif >= minRefreshInterval) {
                    // The timestamp is saved before querying, so a second tap within ten minutes
                    // falls into the else branch.
                    getConfig(this@MapFragment).put("lastTraceRefreshTime" to current)
                    myToast("热力图刷新成功")
                    // Removes the overlays already added, since every page adds its own overlay
                    // and would otherwise be drawn over.
                    mapView.map.clear()
                    page = 1
                    queryCityTrace(currentCity)
                } else {
                    // Integer division rounds down, so 1 is added: with 210000 ms elapsed, (600000
                    // - 210000) / 1000 / 60 = 6, shown as 7 minutes.
                    val remains = (minRefreshInterval - dif) / 1000 / 60 + 1
                    myToast("热力图：距下次刷新还需${remains}分钟")
                }
            }
        })
    }

    private fun initMap(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        mapView.map.run {
            uiSettings.run {
                isZoomControlsEnabled = false
                isScaleControlsEnabled = false
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
                isMyLocationButtonEnabled = false
                logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT
            }
        }
        val locationSource = LocationManager.get()
        mapView.map.showBuildings(true)
        // Zoom is held between 12 and 15.9; the first-fix camera move uses 14, inside that range.
        mapView.map.maxZoomLevel = 15.9f
        mapView.map.minZoomLevel = 12f
        mapView.map.setMyLocationType(5)
        mapView.map.setLocationSource(locationSource)
        mapView.map.isMyLocationEnabled = true
        mapView.map.setOnMyLocationChangeListener { location ->
            val aMapLocation = location as AMapLocation
            currentLocation = aMapLocation
            val latLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
            if (isFirstLoc) {
                isFirstLoc = false
                mapView.map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                latLng,
                                14f
                        )
                )
                currentCity = aMapLocation.city
                // Stamping the automatic first load makes the refresh button count its ten minutes
                // from it.
                getConfig(this).put("lastTraceRefreshTime" to System.currentTimeMillis())
                queryCityTrace(currentCity)
            }
        }
    }

    private fun addTraceOverlay(traces: List<TraceResult>) {
        // Each trace becomes one heatmap point; each call adds a separate tile overlay rather than
        // replacing earlier ones.
        val list = traces.map { element ->
            LatLng(element.location.latitude, element.location.longitude)
        }
        val heatTileProvider =
                HeatmapTileProvider.Builder()
                        .data(
                                list
                        )
                        .build()

        // 构建热力图 TileOverlayOptions 对象
        val tileOverlayOptions = TileOverlayOptions().tileProvider(heatTileProvider)
        // 添加 TileOverlayOptions 对象到地图
        mapView.map.addTileOverlay(tileOverlayOptions)
        isHeatMapLoading = false
    }


    private fun queryAroundTrace(center: String) {
        viewModel.queryAroundTrace(center)
    }

    private fun queryCityTrace(city: String, page: Int = 1) {
        viewModel.queryCityTrace(city, page)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView keeps its own state in the same bundle that initMap later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    // Each view has its own MapView, so it is destroyed with the view
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }
}
