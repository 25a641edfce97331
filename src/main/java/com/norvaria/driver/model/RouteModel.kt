/*
 * Describes a route as seven nullable strings, which can be passed between Android components as a
 * Parcelable.
 */
package com.norvaria.driver.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A route line (lineId) and, for the driver's own journey, its routeId, time and seats.
 */
data class RouteModel(
    val lineId: String?,
    val routeId: String?,
    val startLocation: String?,
    val endLocation: String?,
    val goTime: String?,
    val seatNum: String?,
    val price: String?
) : Parcelable {
    // Reads in the order writeToParcel writes.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Fields are written in constructor order, and the Parcel constructor reads them back in that
     * same order, so adding or moving a field means changing both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(lineId)
        writeString(routeId)
        writeString(startLocation)
        writeString(endLocation)
        writeString(goTime)
        writeString(seatNum)
        writeString(price)
    }

    /**
     * No file descriptors are written, so the value is 0.
     */
    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name the Android Parcelable
         * mechanism looks up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RouteModel> = object : Parcelable.Creator<RouteModel> {
            override fun createFromParcel(source: Parcel): RouteModel = RouteModel(source)
            // arrayOfNulls returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<RouteModel?> = arrayOfNulls(size)
        }
    }
}
