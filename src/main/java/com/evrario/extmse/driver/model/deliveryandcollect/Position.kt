package com.evrario.extmse.driver.model.deliveryandcollect

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One level of a station's region (province, city or district): the code in value, the name in
 * label, as the address picker's AddressItemModel holds them.
 */
data class Position(
        @SerializedName("value")
        val value: String?,
        @SerializedName("label")
        val label: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeString(label)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position = Position(parcel)

        override fun newArray(size: Int): Array<Position?> = arrayOfNulls(size)
    }
}
