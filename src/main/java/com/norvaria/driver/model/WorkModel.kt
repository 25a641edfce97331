/*
 * Holds a single nullable code string.
 */
package com.norvaria.driver.model

data class WorkModel(val code: String?)
