/*
 * Holds a return code and an optional result carrying a bank name.
 */
package com.norvaria.driver.model

data class BankCardInfoModel(
    val retCode: Int?,
    val result: Result?
) {
    data class Result(val bank: String?)
}
