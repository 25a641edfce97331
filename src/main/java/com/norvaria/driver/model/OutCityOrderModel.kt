/*
 * Holds a return code and a nullable list of orders, each with an id and status.
 */
package com.norvaria.driver.model

data class OutCityOrderModel(
    val returnCode: String?,
    val data: ArrayList<Data>?
) {
    data class Data(
        val id: String?,
        val status: String?
    )
}
