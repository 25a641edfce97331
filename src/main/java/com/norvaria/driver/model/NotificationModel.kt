/*
 * Holds one notice with its id, text and creation time, all nullable.
 */
package com.norvaria.driver.model

data class NotificationModel(
    val id: String?,
    val notice: String?,
    val createTime: String?
)
