/*
 * Holds a return code and a nullable list of Data entries with no fields.
 */
package com.norvaria.driver.model

data class BindLineModel(
    val returnCode: String?,
    val data: List<Data>?
) {
    class Data
}
