/*
 * Maps the supplier_code and supplier_name keys to carrierCode and carrierName, plus the service
 * phone.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class SupplierModel(
    @SerializedName("supplier_code")
    val carrierCode: String?,
    @SerializedName("supplier_name")
    val carrierName: String?,
    @SerializedName("service_phone")
    val servicePhone: String?
)
