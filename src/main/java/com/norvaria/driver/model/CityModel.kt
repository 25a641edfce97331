/*
 * Holds a city-list response that Gson parses. It has an error code and a reason next to a list of
 * city entries, and each property is bound to its JSON key through SerializedName.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class CityModel(
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("result")
    val result: List<Result>?,
    @SerializedName("error_code")
    val errorCode: Int?
) {
    /**
     * Each entry keeps every value as a nullable String, the IDs and hits included, so callers
     * must null-check and convert these before using them as numbers.
     */
    data class Result(
        @SerializedName("cityID")
        val cityID: String?,
        @SerializedName("cityName")
        val cityName: String?,
        @SerializedName("proID")
        val proID: String?,
        @SerializedName("value")
        val value: String?,
        @SerializedName("area")
        val area: String?,
        @SerializedName("pinyin")
        val pinyin: String?,
        @SerializedName("enter")
        val enter: String?,
        @SerializedName("hits")
        val hits: String?
    )
}
