package com.norvaria.driver.ui

import android.view.View
import com.amap.api.maps.model.LatLng

class JourneyActivityInitView2StartNavi21(private val outer: JourneyActivityInitView2, private val startP: LatLng) {
    suspend operator fun invoke(view: View) {
        // Same start-point navigation as StartNavi18, using the true flag.
        outer.activity.openNaviPage(startP, true)
    }
}
