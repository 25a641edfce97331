package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

//订单计费信息
data class HandleOrderModel(@SerializedName("returnCode") val returnCode: String?,
                            @SerializedName("str") val message: String?,
                            @SerializedName("start_time") val startTime: String?,
                            @SerializedName("arrive_time") val arriveTime: String?,
                            @SerializedName("distance") val mileage: String?,
                            @SerializedName("remaining_p_time") val arrivedTime: Long = 0,
                            @SerializedName("mileage_fee") val mileagePrice: Float = 0f,
                            @SerializedName("distance_fee") val distancePrice: Float = 0f,
                            @SerializedName("wait_fee") val durationPrice: Float = 0f,
                            @SerializedName("start_fee") val basePrice: Float = 0f)
