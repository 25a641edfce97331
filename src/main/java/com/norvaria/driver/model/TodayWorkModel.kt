/*
 * Gson maps a reply of return code, star, money, count and online time. count reads key cou, and
 * time reads onlineTime.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class TodayWorkModel(
        @SerializedName("returnCode") val returnCode: String?,
        @SerializedName("star") val star: String?,
        @SerializedName("money") val money: Float?,
        @SerializedName("cou") val count: String?,
        @SerializedName("onlineTime") val time: Int
)
