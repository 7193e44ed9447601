package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 联系人电话
 */
data class ContactPhoneModel(
    @SerializedName("contact_name")
    val contactName: String?,
    @SerializedName("contact_phone")
    val contactPhone: String?
)
