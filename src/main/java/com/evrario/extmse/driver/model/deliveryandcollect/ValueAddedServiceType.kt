/*
 * A value-added service option decoded from JSON and passed between Android components as a
 * Parcelable. amount is mutable, so an entered sum can be stored on the same instance. The code
 * and is_input strings decide whether the service is cash on delivery and whether it needs an
 * amount.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ValueAddedServiceType(
        @SerializedName("code")
        val code: String?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("is_input")
        val isInput: String?,
        @SerializedName("amount")
        var amount: String?
) : Parcelable {
    /**
     * Reads the four strings in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeString(isInput)
        parcel.writeString(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    // 是否是代收货款
    val isCod get() = code == "VA0019"
    //是否是需输入金额的服务类型
    fun isInputFlag() = isInput == "1"

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<ValueAddedServiceType> {
        override fun createFromParcel(parcel: Parcel): ValueAddedServiceType {
            return ValueAddedServiceType(parcel)
        }

        override fun newArray(size: Int): Array<ValueAddedServiceType?> {
            return arrayOfNulls(size)
        }
    }
}
