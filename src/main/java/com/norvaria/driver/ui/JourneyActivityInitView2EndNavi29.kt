package com.norvaria.driver.ui

import android.view.View
import com.amap.api.maps.model.LatLng

class JourneyActivityInitView2EndNavi29(private val outer: JourneyActivityInitView2, private val endP: LatLng) {
    suspend operator fun invoke(view: View) {
        // The false flag pairs with the end point; the start-point handlers pass true.
        outer.activity.openNaviPage(endP, false)
    }
}
