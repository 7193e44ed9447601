/*
 * Holds one address-book entry from the server. Gson fills each nullable property from the
 * snake_case JSON key in its annotation, so a missing key leaves that property null. IModel and
 * Serializable let an instance be used as a network model and stored with Java serialization.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel
import java.io.Serializable

data class AddressBookListModel(
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("address_id")
    val addressId: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("company")
    val company: String? = null,
    @SerializedName("contact_name")
    val contactName: String? = null,
    @SerializedName("contact_phone")
    val contactPhone: String? = null,
    @SerializedName("district")
    val district: String? = null,
    @SerializedName("is_default")
    val isDefault: String? = null,
    @SerializedName("province")
    val province: String? = null
):IModel, Serializable
