/*
 * Converts single coordinate pairs with closed-form formulas and keeps no state, and each function
 * returns an AMap LatLng. The GCJ-02 to WGS-84 path evaluates two offset polynomials around
 * longitude 105, latitude 35 and scales them into degrees.
 */
package com.norvaria.driver.util

import com.amap.api.maps.model.LatLng
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Conversions between WGS-84 (GPS), GCJ-02 (AMap) and BD-09 (Baidu). Every function takes
 * (latitude, longitude).
 */
object CoordinateConverter {
    private const val PI = Math.PI
    private const val X_PI = PI * 3000.0 / 180.0
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    fun gcj02_To_Bd09(lat: Double, lon: Double): LatLng {
        // Works in polar form on (lon, lat) and nudges the radius and angle by small sine and
        // cosine terms. It then shifts the result by 0.006 in latitude and 0.0065 in longitude.
        val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
        return LatLng(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }

    fun bd09_To_Gcj02(lat: Double, lon: Double): LatLng {
        // Removes that shift first, then takes the nudges back out of the radius and angle.
        val x = lon - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return LatLng(z * sin(theta), z * cos(theta))
    }

    // The GCJ-02 offset found at the given point is taken off it, which is right to a few metres.
    fun gcj02_To_Gps84(lat: Double, lon: Double): LatLng {
        // x is the longitude offset and y the latitude offset from that centre, and both offset
        // functions take them in that order.
        var dLat = offsetLat(lon - 105.0, lat - 35.0)
        var dLon = offsetLon(lon - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // Scales the offsets into degrees: dLat by A(1 − EE) / magic^1.5 and dLon by A·cos(lat) /
        // √magic, each times π/180.
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLon = dLon * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return LatLng(lat - dLat, lon - dLon)
    }

    private fun offsetLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun offsetLon(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
