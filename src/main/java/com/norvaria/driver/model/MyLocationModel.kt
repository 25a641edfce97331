/*
 * Bundles a city, district and latitude/longitude pair as one immutable value.
 */
package com.norvaria.driver.model

data class MyLocationModel(
    val city: String,
    val district: String,
    val latitude: Double,
    val longitude: Double
)
