/*
 * Describes one class entry parsed by Gson from the keys shown, mapping create_time to time and
 * cstatus to isDepart, the only mutable field.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class MyClassModel(
    @SerializedName("direction")
    val direction: Int?,
    @SerializedName("end_oname")
    val endOname: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("start_oname")
    val startOname: String?,
    @SerializedName("create_time")
    val time: String?,
    @SerializedName("nowNum")
    val nowNum: Int,
    @SerializedName("maxNum")
    val maxNum: Int,
    @SerializedName("cstatus")
    var isDepart: Int
)
