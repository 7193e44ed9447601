/*
 * Holds a contact's name and phone from JSON; Serializable allows Java object serialization.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StationInfoContactListModel(
    @SerializedName("contact_name")
    val contactName: String? = null,
    @SerializedName("contact_phone")
    val contactPhone: String? = null
) : Serializable
