package com.norvaria.driver.model

/**
 * App-side result holder: a result code and the data that goes with it.
 */
data class BaseModel<T>(val code: Int, val data: T?)
