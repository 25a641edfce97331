/*
 * Holds a user's name, head image url and cardnum, all nullable.
 */
package com.norvaria.driver.model

data class UserModel(
    val name: String?,
    val headImgUrl: String?,
    val cardnum: String?
)
