/*
 * Carries a fragment result, made of an origin, a request code, a result code and a Bundle, that
 * can be written to a Parcel and rebuilt from one.
 */
package com.evrario.lib.navigation

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class FragmentResult(
    val origin: String,
    val reqCode: Int,
    val rltCode: Int,
    val data: Bundle
): Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string or a null
     * bundle makes the !! throw.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readBundle(FragmentResult::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(origin)
        parcel.writeInt(reqCode)
        parcel.writeInt(rltCode)
        parcel.writeBundle(data)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FragmentResult> {
        override fun createFromParcel(parcel: Parcel): FragmentResult = FragmentResult(parcel)

        override fun newArray(size: Int): Array<FragmentResult?> = arrayOfNulls(size)
    }
}
