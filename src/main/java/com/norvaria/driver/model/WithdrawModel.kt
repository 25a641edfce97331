/*
 * Holds a return code and a return message for a withdrawal.
 */
package com.norvaria.driver.model

data class WithdrawModel(
    val returnCode: String?,
    val returnMSG: String?
)
