package com.norvaria.driver.model

/**
 * The wrapped answer {"returnCode":"00","message":"…","data":…}; NormalCallback reads it.
 */
data class BaseCallModel<T>(
    val returnCode: String?,
    val message: String?,
    val data: T
)
