/*
 * Carries an order's weight and volume, both mutable so they can be edited, and implements
 * Parcelable by hand so it can travel in an Intent or Bundle. The secondary constructor and
 * writeToParcel must read and write the four strings in the same order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.evrario.extmse.driver.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderVolumeWeightModel(
        @SerializedName("order_id")
        val order_id: String? = null,
        @SerializedName("sub_order_id")
        val sub_order_id: String? = null,
        @SerializedName("weight")
        var weight: String? = null,
        @SerializedName("volume")
        var volume: String? = null
) : Parcelable {
    /**
     * Reads order_id, sub_order_id, weight and volume in that order; this order must match
     * writeToParcel, or values end up in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order_id)
        parcel.writeString(sub_order_id)
        parcel.writeString(weight)
        parcel.writeString(volume)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a field with this name to recreate Parcelable
     * objects.
     */
    companion object CREATOR : Parcelable.Creator<OrderVolumeWeightModel> {
        override fun createFromParcel(parcel: Parcel): OrderVolumeWeightModel {
            return OrderVolumeWeightModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderVolumeWeightModel?> {
            return arrayOfNulls(size)
        }
    }

}
