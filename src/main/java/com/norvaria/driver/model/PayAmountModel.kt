package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

/**
 * ensureAmount is in cents: above 0 it is owed, otherwise it is the deposit left.
 */
data class PayAmountModel(
    @SerializedName("ensure_amount")
    val ensureAmount: Float?
)
