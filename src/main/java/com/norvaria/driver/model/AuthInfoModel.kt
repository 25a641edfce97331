/*
 * Holds an authentication status and type read from a response.
 */
package com.norvaria.driver.model

data class AuthInfoModel(
    val authStaus: Int?,
    val authtype: Int
)
