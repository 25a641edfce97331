/*
 * Holds a reply parsed by Gson: a returnCode string plus a data array, with each entry read into a
 * Data record of places, times, prices, passenger and user fields. Every property is nullable, so
 * a key missing from the JSON leaves its property null, and callers must check before use.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class FinishedOutcityOrderModel(@SerializedName("returnCode") val returnCode: String?,
                                     @SerializedName("data") val data: List<Data>?) {
    /**
     * Each SerializedName fixes the JSON key spelling, such as tatol_price, while the property has
     * a camelCase name, so renaming a property leaves the key that is parsed unchanged.
     */
    data class Data(
            @SerializedName("pretime") val pretime: String?,
            @SerializedName("tatol_price") val tatolPrice: Float?,
            @SerializedName("end_location") val endLocation: String?,
            @SerializedName("start_point") val startPoint: String?,
            @SerializedName("end_point") val endPoint: String?,
            @SerializedName("status") val status: String?,
            @SerializedName("start_location") val startLocation: String?,
            @SerializedName("order_price") val orderPrice: Float?,
            @SerializedName("arrive_time") val arriveTime: String?,
            @SerializedName("id") val id: String?,
            @SerializedName("userphone") val userphone: String?,
            @SerializedName("userhead") val userhead: String?,
            @SerializedName("passenger_num") val passengerNum: Int?,
            @SerializedName("add_fee") val addFee: Float?,
            @SerializedName("create_time") val createTime: String?,
            @SerializedName("user_id") val userId: String?,
            @SerializedName("unpaid") val unpaid: Float?,
            @SerializedName("already_paid") val alreadyPaid: Float?
    )
}
