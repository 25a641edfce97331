/*
 * Singleton function that builds a map marker icon from the end-point drawable on every call.
 */
package com.norvaria.driver.ui

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.norvaria.driver.R

/**
 * 终点坐标描点图标
 */
object EndLocIcon: () -> BitmapDescriptor {
    override fun invoke(): BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_end_point)
}
