/*
 * Wraps a single String in a data class, which gives it value-based equality.
 */
package com.norvaria.driver.model

data class CouponModel(val a: String)
