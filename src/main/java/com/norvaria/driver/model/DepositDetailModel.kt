/*
 * Maps a response whose ensureDetails array becomes a nullable list of entries.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class DepositDetailModel(
    @SerializedName("ensureDetails")
    val ensureDetails: List<EnsureDetailsBean>?
) {
    /**
     * Its properties are var, so parsed entries can be edited. rechargeMoney is a non-null Float,
     * while updateTime and remark are nullable.
     */
    data class EnsureDetailsBean(
        @SerializedName("update_time")
        var updateTime: String?,
        @SerializedName("remark")
        var remark: String?,
        @SerializedName("recharge_money")
        var rechargeMoney: Float
    )
}
