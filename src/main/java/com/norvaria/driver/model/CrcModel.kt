/*
 * Wraps a single Long, dexcrc, in a data class with value-based equality.
 */
package com.norvaria.driver.model

data class CrcModel(val dexcrc: Long)
