/*
 * Supplies the start-point map marker, building a new BitmapDescriptor from the drawable resource
 * on each call.
 */
package com.norvaria.driver.ui

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.norvaria.driver.R

object StartLocIcon : (() -> BitmapDescriptor) {
    override fun invoke(): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_start_point)
    }
}
