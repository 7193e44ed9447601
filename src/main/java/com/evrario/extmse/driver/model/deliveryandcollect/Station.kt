/*
 * Holds one station's id, contact details, street address and an ordered list of Position entries.
 * Gson fills it from JSON, and Android passes it between components as a Parcelable. The list is
 * read by index as province, city and district. Each accessor falls back to a Position built from
 * two empty strings, so completeUserAddress can join labels without null checks.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Station(
        @SerializedName("station_id")
        val stationId: String?,
        @SerializedName("contact_name")
        var contactName: String?,
        @SerializedName("contact_phone")
        var contactPhone: String?,
        @SerializedName("station_address")
        var stationAddress: String?,
        @SerializedName("station_name")
        var stationName: String?,
        @SerializedName("position")
        val position: ArrayList<Position>?

) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, so the two must change
     * together.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(Position)) {
    }

    fun province() = if (!position.isNullOrEmpty()) {
        // The list is known to be non-empty here; the elvis fallback only covers a null first
        // element.
        position.first() ?: kotlin.run { Position("", "") }
    } else {
        Position("","")
    }

    /**
     * This parses as (size or 0) > 1, so a null list or a one-item list yields the fallback.
     */
    fun city() = if (position?.size ?: 0 > 1) {
        position?.get(1) ?: kotlin.run { Position("", "") }
    } else {
        Position("","")
    }

    fun district() = if (position?.size ?: 0 > 2) {
        position?.get(2) ?: kotlin.run { Position("", "") }
    } else {
        Position("","")
    }
    /**
     * The parts are joined with no separator. For example, a two-item list gives the province
     * label, then the city label, then the fallback district label, then the street address, or an
     * empty string when it is null.
     */
    val completeUserAddress get() = "${province().label}${city().label}${district().label}${stationAddress ?: ""}"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stationId)
        parcel.writeString(contactName)
        parcel.writeString(contactPhone)
        parcel.writeString(stationAddress)
        parcel.writeString(stationName)
        // A null list is written so that createTypedArrayList reads it back as null.
        parcel.writeTypedList(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station {
            return Station(parcel)
        }

        override fun newArray(size: Int): Array<Station?> {
            return arrayOfNulls(size)
        }
    }
}
