/*
 * Holds a return code plus appid, partnerid, prepayid, noncestr, timestamp and sign strings.
 */
package com.norvaria.driver.model

data class WechatPayModel(
    val returnCode: String?,
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?,
    val sign: String?
)
