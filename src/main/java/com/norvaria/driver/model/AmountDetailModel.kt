/*
 * Gson mapping for an account balance and its movement list. Every field is nullable, so a missing
 * JSON key leaves null and readers must check it.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class AmountDetailModel(
    @SerializedName("balance")
    val balance: Double?,
    @SerializedName("detail")
    val balanceDetail: List<BalanceDetail>?
) {
    /**
     * One balance movement. The id, payStatus, startLocation and endLocation property names differ
     * from their JSON keys, so renaming a property needs its SerializedName kept.
     */
    data class BalanceDetail(
        @SerializedName("listid")
        val id: String?,
        @SerializedName("createTime")
        val createTime: String?,
        @SerializedName("money")
        val money: Float?,
        @SerializedName("incomeType")
        val incomeType: Int?,
        @SerializedName("paystatus")
        val payStatus: String?,
        @SerializedName("listType")
        val listType: Int?,
        @SerializedName("source")
        val source: String?,
        @SerializedName("start_location")
        val startLocation: String?,
        @SerializedName("end_location")
        val endLocation: String?
    )
}
