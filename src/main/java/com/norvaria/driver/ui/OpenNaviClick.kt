/*
 * Opens the activity's navigation page from the stored start point, passing true as the flag.
 */
package com.norvaria.driver.ui

import android.view.View
import com.amap.api.maps.model.LatLng

class OpenNaviClick(
    private val owner: InitViewListener,
    private val startP: LatLng) {
    suspend fun onClick(view: View) {
        owner.activity.openNaviPage(startP, true)
    }
}
