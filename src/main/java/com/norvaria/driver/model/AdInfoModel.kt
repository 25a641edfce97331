/*
 * Gson mapping for an ad payload: an ad list, a first-login flag, an amount kept as text, and a
 * popup ad sharing Ad's shape.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class AdInfoModel(
    @SerializedName("ads")
    val ads: List<Ad>,
    @SerializedName("firstLogin")
    val firstLogin: Boolean,
    @SerializedName("money")
    val money: String,
    @SerializedName("pop")
    val pop: Ad
) {
    data class Ad(
        @SerializedName("image")
        val image: String,
        @SerializedName("url")
        val url: String
    )
}
