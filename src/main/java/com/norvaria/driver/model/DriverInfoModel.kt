/*
 * Holds a driver-profile response: a returnCode string and a nullable data object, with each JSON
 * key bound to a Kotlin property by SerializedName.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class DriverInfoModel(
    @SerializedName("returnCode")
    val returnCode: String?,
    @SerializedName("data")
    val data: Data?
) {
    /**
     * Some properties are renamed from their keys: mname becomes name, msex becomes sex and
     * mheadImgUrl becomes headImgUrl. age stays a String, while orderNum is an Int and evaluate is
     * a Double.
     */
    data class Data(
        @SerializedName("mname")
        val name: String?,
        @SerializedName("evaluate")
        val evaluate: Double?,
        @SerializedName("carModel")
        val carModel: String?,
        @SerializedName("carNum")
        val carNum: String?,
        @SerializedName("age")
        val age: String?,
        @SerializedName("msex")
        val sex: String?,
        @SerializedName("orderNum")
        val orderNum: Int?,
        @SerializedName("mheadImgUrl")
        val headImgUrl: String?,
        @SerializedName("carColor")
        val carColor: String?

    )
}
