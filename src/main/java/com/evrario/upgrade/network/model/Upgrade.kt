/*
 * Holds one update's details and makes them Parcelable. writeToParcel writes the six strings in
 * field order, and the Parcel constructor reads them back in that same order, so the two must
 * always change together.
 */
package com.evrario.upgrade.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 具体更新信息
 */
data class Upgrade(
    //版本标题
    var r_title: String? = null,
    //版本描述
    var r_content: String? = null,
    //版本号
    var r_version: String? = null,
    //是否强制更新　1强制　否则非强制
    var r_force: String? = null,
    //新版本包地址
    var r_url: String? = null,
    //新版本文件大小
    var r_size: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )


    /**
     * 是否强制更新
     */
    fun isForce(): Boolean {
        // Only the exact string "1" means forced. Null or any other value, such as "true", is
        // non-forced.
        return r_force == "1"
    }

    companion object CREATOR : Parcelable.Creator<Upgrade> {
        override fun createFromParcel(parcel: Parcel): Upgrade {
            return Upgrade(parcel)
        }

        override fun newArray(size: Int): Array<Upgrade?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(r_title)
        parcel.writeString(r_content)
        parcel.writeString(r_version)
        parcel.writeString(r_force)
        parcel.writeString(r_url)
        parcel.writeString(r_size)
    }
}
