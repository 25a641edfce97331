/*
 * Holds a return code and a nullable list of praise labels, each an id with its text.
 */
package com.norvaria.driver.model

data class LabelModel(
    val returnCode: String?,
    val praiseDriver: List<PraiseDriver>?
) {
    data class PraiseDriver(
        val id: String?,
        val content: String?
    )
}
