/*
 * Gson maps a JSON reply's returnCode and list keys into OrderModel entries.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class FinishedOrderModel(@SerializedName("returnCode") val returnCode: String,
                              @SerializedName("list") val list: ArrayList<OrderModel>)
