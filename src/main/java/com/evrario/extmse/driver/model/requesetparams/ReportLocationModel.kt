package com.evrario.extmse.driver.model.requesetparams

import com.google.gson.annotations.SerializedName

/**
 * A place offered for a position report (/driver/getaddress); location is "lng,lat".
 */
data class ReportLocationModel(
    @SerializedName("name") var name: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("distance") var distance: String? = null,
    @SerializedName("log_address") var logAddress: String? = null,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("district") var district: String? = null,
    @SerializedName("location") var location: String? = null,
    var isSelected: Boolean = false
)
