/*
 * Gson maps a JSON reply with a return code and one nested object, decoded into Info. Each
 * property is nullable, so a key missing from the JSON leaves that property null and does not fail
 * the parse. The @SerializedName keys, not the Kotlin names, decide which JSON field fills each
 * property.
 */
package com.norvaria.driver.model

import com.google.gson.annotations.SerializedName

/**
 * returnCode is kept as raw text, and netSendsingle holds the nested object, which is null when
 * the reply omits it.
 */
data class SimpleOrderModel(@SerializedName("returnCode") val returnCode: String?,
                            @SerializedName("netSendsingle") val netSendsingle: Info?) {

    /**
     * Fee and price values stay strings, so any arithmetic on them needs parsing first, while
     * runTime and both impression fields are Ints. Some names differ from their keys: ownerContent
     * reads owner_lable and userContent reads user_lable. Renaming a property keeps parsing
     * intact, but editing a key string changes which field is read.
     */
    data class Info(@SerializedName("car_num") val carNum: String?,
                    @SerializedName("sex") val sex: String?,
                    @SerializedName("redfee") val redfee: String?,
                    @SerializedName("runTime") val runTime: Int?,
                    @SerializedName("uusername") val uusername: String?,
                    @SerializedName("user_impression") val userImpression: Int?,
                    @SerializedName("username") val username: String?,
                    @SerializedName("total_fee") val totalFee: String?,
                    @SerializedName("name") val name: String?,
                    @SerializedName("yuefee") val yuefee: String?,
                    @SerializedName("uhead_url") val uheadUrl: String?,
                    @SerializedName("head_url") val headUrl: String?,
                    @SerializedName("mileage_fee") val mileageFee: String?,
                    @SerializedName("end_location") val endLocation: String?,
                    @SerializedName("user_bq") val userBq: String?,
                    @SerializedName("usex") val usex: String?,
                    @SerializedName("uname") val uname: String?,
                    @SerializedName("owner_lable") val ownerContent: String?,
                    @SerializedName("start_location") val startLocation: String?,
                    @SerializedName("start_fee") val startFee: String?,
                    @SerializedName("wait_fee") val waitFee: String?,
                    @SerializedName("wy_price") val wyPrice: String?,
                    @SerializedName("owner_impression") val ownerImpression: Int?,
                    @SerializedName("user_lable") val userContent: String?,
                    @SerializedName("price") val price: String?,
                    @SerializedName("add_feeType") val addFeeType: String?,
                    @SerializedName("owner_bq") val ownerBq: String?,
                    @SerializedName("car_color") val carColor: String?,
                    @SerializedName("car_model") val carModel: String?,
                    @SerializedName("add_fee") val addFee: String?,
                    @SerializedName("order_type") val orderType: String?)
}
