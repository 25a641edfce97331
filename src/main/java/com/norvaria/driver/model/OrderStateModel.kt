/*
 * Holds a single nullable order state code read from a response.
 */
package com.norvaria.driver.model

data class OrderStateModel(val state: Int?)
