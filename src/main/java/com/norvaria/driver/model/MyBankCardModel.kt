/*
 * Models a response listing bank cards, parsed by Gson from the JSON keys shown. Each BankCard can
 * also be passed between Android components as a Parcelable. writeToParcel writes its eleven
 * strings in declaration order. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.norvaria.driver.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MyBankCardModel(
    @SerializedName("returnCode")
    val returnCode: String?,
    @SerializedName("jsa")
    val jsa: List<BankCard>?
) {
    data class BankCard(
        @SerializedName("id")
        val id: String?,
        @SerializedName("open_bank")
        val openBank: String?,
        @SerializedName("area")
        val area: String?,
        @SerializedName("status")
        val status: String?,
        @SerializedName("open_user")
        val openUser: String?,
        @SerializedName("province")
        val province: String?,
        @SerializedName("create_time")
        val createTime: String?,
        @SerializedName("addr")
        val addr: String?,
        @SerializedName("card_num")
        val cardNum: String,
        @SerializedName("user_id")
        val userId: String?,
        @SerializedName("city")
        val city: String?
    ) : Parcelable {
        /**
         * Reads the fields by position, so the order must match writeToParcel exactly; swapping
         * two lines silently puts values into the wrong fields. cardNum is forced non-null with
         * !!, so a parcel holding null there throws.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString()
        )

        /**
         * Writes every field, null ones included, so the reader always consumes exactly eleven
         * strings.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(openBank)
            dest.writeString(area)
            dest.writeString(status)
            dest.writeString(openUser)
            dest.writeString(province)
            dest.writeString(createTime)
            dest.writeString(addr)
            dest.writeString(cardNum)
            dest.writeString(userId)
            dest.writeString(city)
        }

        /**
         * Zero tells the framework the parcel carries no special objects such as file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BankCard> = object : Parcelable.Creator<BankCard> {
                override fun createFromParcel(source: Parcel): BankCard {
                    return BankCard(source)
                }

                // Returns a null-filled array of the requested size for the framework to fill.
                override fun newArray(size: Int): Array<BankCard?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
