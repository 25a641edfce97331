/*
 * Encodes bytes as Base64 on a single line, with no line breaks.
 */
package com.norvaria.driver.util

object Base64 {
    fun encode(data: ByteArray): String = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
