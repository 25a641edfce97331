package com.norvaria.driver.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 18-digit resident ID number: 17 digits, then a check digit or X, with a real birth date.
 */
object IDCardUtils {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    fun check(idNumber: String): Boolean {
        val id = idNumber.toUpperCase(Locale.ROOT)
        if (!Regex("\\d{17}[\\dX]").matches(id)) return false
        val birthdayFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }
        try {
            birthdayFormat.parse(id.substring(6, 14))
        } catch (e: Exception) {
            return false
        }
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return CHECK_CODES[sum % 11] == id[17]
    }
}
