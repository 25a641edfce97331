/*
 * Holds one order as parsed from server JSON. Gson matches keys to fields through SerializedName,
 * and all three classes implement Parcelable so an order can be written into an Android Parcel and
 * rebuilt from it. OrderModel wraps a required Netsendsingle, which holds the order's trip, fee,
 * time and status fields, and an optional User, which holds person and car strings. Each class
 * writes its fields in one fixed sequence, and its Parcel constructor reads them back in that same
 * sequence. The write list and the read list must therefore change together. Each CREATOR is the
 * entry point the platform uses to rebuild instances and arrays.
 */
package com.norvaria.driver.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Describe:订单Model
 */
data class OrderModel(
    @SerializedName("netsendsingle")
    val netsendsingle: Netsendsingle,
    @SerializedName("user")
    val user: User?
) : Parcelable {
    /**
     * Reads the nested objects in the order writeToParcel wrote them, netsendsingle first and then
     * user. Passing each nested class's own class loader lets readParcelable resolve the class
     * name stored ahead of the contents. The !! holds because netsendsingle is non-nullable, so it
     * is never written as null. If the Parcel was written by something else and the slot is null,
     * the read throws.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Netsendsingle>(Netsendsingle::class.java.classLoader)!!,
            source.readParcelable<User>(User::class.java.classLoader)
    )

    /**
     * writeParcelable records the class name before the contents and accepts null, so user can
     * be absent and comes back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Must stay ahead of user. The constructor reads the two values back by position, not by
        // name.
        writeParcelable(netsendsingle, 0)
        writeParcelable(user, 0)
    }

    /**
     * Returns 0 because no field here is a file descriptor or other special object that would need
     * a content flag.
     */
    override fun describeContents() = 0

    companion object {
        /**
         * Exposes CREATOR as a real static field on OrderModel instead of a companion getter.
         * Android's Parcelable machinery looks up a static field with exactly this name, so
         * dropping the annotation would break unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OrderModel> = object : Parcelable.Creator<OrderModel> {
            override fun createFromParcel(source: Parcel): OrderModel = OrderModel(source)
            // Returns an array of the requested size with every slot null. The platform fills the
            // slots when it unparcels a typed array.
            override fun newArray(size: Int): Array<OrderModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Every constructor parameter has a default, so Kotlin also gives the class a no-argument
     * constructor. A key missing from the JSON keeps its default: null, 0f or 0L for the numeric
     * vars, and "" for distanceDesc. distanceDesc is the only property without a SerializedName
     * key.
     */
    data class Netsendsingle(
        @SerializedName("total")
        val total: String? = null,
        @SerializedName("start_point")
        val startPoint: String? = null,
        @SerializedName("hhead_url")
        val hheadUrl: String? = null,
        @SerializedName("remark")
        val remark: String?=null,
        @SerializedName("redfee")
        val redfee: String?=null,
        @SerializedName("WaitMile")
        val waitMile: String? = null,
        @SerializedName("book_type")
        val bookType: Int? = null,
        @SerializedName("uusername")
        val uusername: String? = null,
        @SerializedName("userType")
        val userType: Int? = null,
        @SerializedName("user_impression")
        val userImpression: String? = null,
        @SerializedName("total_fee")
        val totalFee: String? = null,
        @SerializedName("passenger_share")
        val passengerShare: String? = null,
        @SerializedName("fpstatus")
        val fpstatus: String? = null,
        @SerializedName("place_id")
        val placeId: Int? = null,
        @SerializedName("mileage_fee")
        var mileageFee: Float=0f,
        @SerializedName("pretype")
        val pretype: Int? = null,
        @SerializedName("user_bq")
        val userBq: String? = null,
        @SerializedName("status")
        var status: Int?=null,
        @SerializedName("uname")
        val uname: String? = null,
        @SerializedName("start_fee")
        var basePrice: Float=0f,
        @SerializedName("wy_price")
        val wyPrice: String? = null,
        @SerializedName("user_delete")
        val userDelete: String? = null,
        @SerializedName("owner_impression")
        val ownerImpression: String? = null,
        @SerializedName("passenger_num")
        val passengerNum: Int? = null,
        @SerializedName("price")
        val price: String?=null,
        @SerializedName("update_time")
        val updateTime: String?=null,
        @SerializedName("add_feeType")
        var addFeeType: String?=null,
        @SerializedName("owner_bq")
        val ownerBq: String? = null,
        @SerializedName("add_fee")
        var addFee: Float=0f,
        @SerializedName("driver_share")
        val driverShare: String? = null,
        @SerializedName("create_time")
        val createTime: String? = null,
        @SerializedName("payType")
        val payType: String?=null,
        @SerializedName("order_route_id")
        val orderRouteId: String? = null,
        @SerializedName("pretime")
        val pretime: String?=null,
        @SerializedName("city_name")
        val cityName: String? = null,
        @SerializedName("owner_delete")
        val ownerDelete: String?=null,
        @SerializedName("WaitTime")
        val waitTime: String? = null,
        @SerializedName("pay_platform")
        val payPlatform: String?=null,
        @SerializedName("version")
        val version: Int? = null,
        @SerializedName("id")
        var id: String?=null,
        @SerializedName("distance")
        var distance: String?=null,
        @SerializedName("area_name")
        val areaName: String?=null,
        @SerializedName("deduction")
        val deduction: Int?=null,
        @SerializedName("user_id")
        val userId: String?=null,
        @SerializedName("yuefee")
        val yuefee: String?=null,
        @SerializedName("end_location")
        val endLocation: String?=null,
        @SerializedName("cnt")
        val cnt: String?=null,
        @SerializedName("end_point")
        val endPoint: String?=null,
        @SerializedName("adminarea")
        val adminarea: String?=null,
        @SerializedName("owner_lable")
        val ownerLable: String?=null,
        @SerializedName("start_location")
        val startLocation: String?=null,
        @SerializedName("wait_fee")
        var waitFee: Float=0f,
        @SerializedName("distance_s")
        val distanceS: String?=null,
        @SerializedName("voice_id")
        val voiceId: String?=null,
        @SerializedName("arrive_time")
        var arriveTime: String?=null,
        @SerializedName("redfee_pre")
        val redfeePre: String? = null,
        @SerializedName("user_lable")
        val userLable: String? = null,
        @SerializedName("route")
        val route: String? = null,
        @SerializedName("owner_id")
        val ownerId: String? = null,
        @SerializedName("cc_usercar_type")
        val ccUserType: Int? = null,
        @SerializedName("start_time")
        var startTime: String?=null,
        @SerializedName("admincity")
        val admincity: String?=null,
        @SerializedName("remain_money")
        val remainMoney: String?=null,
        @SerializedName("pushTarget")
        val pushTarget: String?=null,
        @SerializedName("order_type")
        val orderType: String?=null,
        @SerializedName("distance_fee")
        var distanceFee: Float=0f,
        @SerializedName("coupon_fee")
        val couponFee: String?=null,
        @SerializedName("thank_fee")
        val thankFee: String?=null,
        @SerializedName("reduction_fee")
        val reductionFee: String?=null,
        @SerializedName("mode_type")
        val modeType: Int?=null,
        @SerializedName("remaining_time")
        val remainingTime: Int?=null,
        @SerializedName("remaining_p_time")
        var arrivedTime: Long=0L,
        @SerializedName("trid")
        var trackId: Long=0,
        @SerializedName("teamTel")
        val teamTel: String?=null,
        var distanceDesc:String?=""
    ) : Parcelable {
        // Rebuilds the object from arguments read strictly in declaration order. The nth read must
        // match the nth write in writeToParcel both in position and in kind: readString for
        // writeString, readValue for writeValue, readFloat for writeFloat, readLong for writeLong.
        // Reads are sequential, so one missing or misplaced read shifts every later field. For
        // example, dropping the readFloat for mileageFee would make pretype consume the float's
        // bytes. Adding a property means adding it at the same index in the primary constructor,
        // here and in writeToParcel.
        constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readFloat(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readFloat(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readFloat(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readFloat(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readFloat(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString()
                ) {
        }

        // Writes all 75 properties in primary constructor order. Nullable Strings go through
        // writeString, which round-trips null. Nullable Ints go through writeValue, and primitive
        // Floats and Longs are written raw.
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(total)
            writeString(startPoint)
            writeString(hheadUrl)
            writeString(remark)
            writeString(redfee)
            writeString(waitMile)
            // writeValue stores a type tag before the value, so a null bookType survives the trip.
            // The constructor's readValue then casts it back to Int?.
            writeValue(bookType)
            writeString(uusername)
            writeValue(userType)
            writeString(userImpression)
            writeString(totalFee)
            writeString(passengerShare)
            writeString(fpstatus)
            writeValue(placeId)
            // mileageFee is a non-null Float, so it is written raw with no null marker. The
            // constructor reads it back with readFloat at this same position.
            writeFloat(mileageFee)
            writeValue(pretype)
            writeString(userBq)
            writeValue(status)
            writeString(uname)
            // basePrice carries the JSON key start_fee. Only its position, the 20th write, matters
            // to the Parcel.
            writeFloat(basePrice)
            writeString(wyPrice)
            writeString(userDelete)
            writeString(ownerImpression)
            writeValue(passengerNum)
            writeString(price)
            writeString(updateTime)
            // addFeeType is a var, so callers can change it after parsing. The Parcel carries
            // whatever value it holds when writing happens.
            writeString(addFeeType)
            writeString(ownerBq)
            writeFloat(addFee)
            writeString(driverShare)
            writeString(createTime)
            writeString(payType)
            writeString(orderRouteId)
            writeString(pretime)
            writeString(cityName)
            writeString(ownerDelete)
            writeString(waitTime)
            writeString(payPlatform)
            // version is a nullable Int and so uses the tagged writeValue form, matching the
            // readValue cast at the same index.
            writeValue(version)
            writeString(id)
            writeString(distance)
            writeString(areaName)
            writeValue(deduction)
            writeString(userId)
            writeString(yuefee)
            writeString(endLocation)
            writeString(cnt)
            writeString(endPoint)
            writeString(adminarea)
            writeString(ownerLable)
            writeString(startLocation)
            // waitFee is one of the Float fee vars that default to 0f. A missing JSON key
            // therefore parcels as 0f rather than null.
            writeFloat(waitFee)
            writeString(distanceS)
            writeString(voiceId)
            writeString(arriveTime)
            writeString(redfeePre)
            writeString(userLable)
            writeString(route)
            writeString(ownerId)
            writeValue(ccUserType)
            writeString(startTime)
            writeString(admincity)
            writeString(remainMoney)
            writeString(pushTarget)
            writeString(orderType)
            writeFloat(distanceFee)
            writeString(couponFee)
            writeString(thankFee)
            writeString(reductionFee)
            writeValue(modeType)
            writeValue(remainingTime)
            // arrivedTime holds the JSON key remaining_p_time and is written as a raw Long.
            // trackId follows immediately, so their order must not be swapped.
            writeLong(arrivedTime)
            writeLong(trackId)
            writeString(teamTel)
            // distanceDesc is written last and read by the constructor's final readString. If a
            // caller sets it to null, null is restored, not the "" default.
            writeString(distanceDesc)
        }

        // Returns 0 because every field is a plain string or number.
        override fun describeContents() = 0

        companion object {
            /**
             * Same static-field requirement as OrderModel's CREATOR. readParcelable in
             * OrderModel's constructor finds this object through the class loader passed there.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Netsendsingle> = object : Parcelable.Creator<Netsendsingle> {
                // Delegates to the Parcel constructor, which consumes exactly the values
                // writeToParcel produced.
                override fun createFromParcel(source: Parcel): Netsendsingle = Netsendsingle(source)
                // Returns a nulled array of the requested size for the platform to fill.
                override fun newArray(size: Int): Array<Netsendsingle?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Every property is a nullable String with no default, so any of them may come back null from
     * JSON or from the Parcel. The whole User may also be absent inside OrderModel.
     */
    data class User(
        @SerializedName("uid")
        val uid: String?,
        @SerializedName("userhead")
        val userhead: String?,
        @SerializedName("userphone")
        val userphone: String?,
        @SerializedName("username")
        val username: String?,
        @SerializedName("sex")
        val sex: String?,
        @SerializedName("create_time_f")
        val createTimeF: String?,
        @SerializedName("seable")
        val seable: String?,
        @SerializedName("ownerhead")
        val ownerhead: String?,
        @SerializedName("carnum")
        val carnum: String?,
        @SerializedName("carcolor")
        val carcolor: String?,
        @SerializedName("ownerphone")
        val ownerphone: String?,
        @SerializedName("ownername")
        val ownername: String?
    ) : Parcelable {
        /**
         * Reads twelve strings in the same order writeToParcel writes them. The positional order
         * must match that list exactly, or values land in the wrong property.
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
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
        )

        /**
         * Every field uses writeString, so nulls round-trip unchanged, and there are no tagged or
         * raw primitive slots to keep aligned.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(uid)
            writeString(userhead)
            writeString(userphone)
            writeString(username)
            writeString(sex)
            writeString(createTimeF)
            writeString(seable)
            writeString(ownerhead)
            writeString(carnum)
            writeString(carcolor)
            writeString(ownerphone)
            writeString(ownername)
        }

        /**
         * Returns 0 because no field needs special Parcel handling.
         */
        override fun describeContents() = 0

        companion object {
            /**
             * Static field required by the Parcelable lookup, as for the other two classes.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
                // Builds a User by running the Parcel constructor over the next twelve string
                // slots.
                override fun createFromParcel(source: Parcel): User = User(source)
                // Provides a sized array of null User slots for typed-array unparceling.
                override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
            }
        }
    }
}
