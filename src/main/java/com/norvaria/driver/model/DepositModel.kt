/*
 * Holds deposit figures that Gson parses. needRecharge has no SerializedName, so Gson can bind it
 * only by its own name, and callers can set it because it is mutable.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class DepositModel(
    //认证金规则
    @SerializedName("principle")
    val principle: Double,
    //已缴纳认证金
    @SerializedName("amount_paid")
    val amountPaid: Double,
    //认证金额
    @SerializedName("ensure_amount")
    val ensureAmount: Float,
    @SerializedName("ratio")
    val ratio: Double,

    var needRecharge: Boolean = false

)
