/*
 * Carries a login response parsed by Gson; every field is nullable, so a missing JSON key yields
 * null.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("secretKey")
    val secretKey: String?,
    @SerializedName("isFisrtLog")
    val isFirstLog: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("name")
    val nickName: String?
)
