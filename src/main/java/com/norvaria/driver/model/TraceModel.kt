/*
 * Holds an error code and data holding a list of TraceResult points.
 */
package com.norvaria.driver.model

data class TraceModel(
    val errcode: Int,
    val data: Data
) {
    data class Data(val results: List<TraceResult>)
}
