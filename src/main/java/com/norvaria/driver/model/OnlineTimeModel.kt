package com.norvaria.driver.model

/**
 * date is yyyy-MM-dd, onlineTime in minutes.
 */
data class OnlineTimeModel(
    val date: String,
    val onlineTime: Int
)
