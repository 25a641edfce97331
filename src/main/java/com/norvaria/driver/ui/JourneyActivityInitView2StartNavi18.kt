package com.norvaria.driver.ui

import android.view.View
import com.amap.api.maps.model.LatLng

class JourneyActivityInitView2StartNavi18(private val outer: JourneyActivityInitView2, private val startP: LatLng) {
    suspend operator fun invoke(view: View) {
        // The true flag pairs with the start point; the end-point handler passes false.
        outer.activity.openNaviPage(startP, true)
    }
}
