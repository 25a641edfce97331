/*
 * Holds one traced point as a location made of a latitude and a longitude.
 */
package com.norvaria.driver.model

data class TraceResult(val location: Location) {
    data class Location(
        val latitude: Double,
        val longitude: Double
    )
}
