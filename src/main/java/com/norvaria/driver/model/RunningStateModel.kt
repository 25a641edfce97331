/*
 * Holds a return code and a nullable work state.
 */
package com.norvaria.driver.model

data class RunningStateModel(
    val returnCode: String?,
    val workState: Int?
)
