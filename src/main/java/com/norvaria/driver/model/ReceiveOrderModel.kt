/*
 * Pairs an offered order's netsendsingle part with its user, both read by Gson.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

class ReceiveOrderModel(
    @SerializedName("netsendsingle")
    val netsendsingle: OrderModel.Netsendsingle?,
    @SerializedName("user")
    val user: OrderModel.User?
)
