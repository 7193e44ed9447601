/*
 * Holds one exception record decoded from JSON by Gson, with its order list, status, description
 * and image list, and turns the exception type code into display text.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.R
import app.resources.ResourceUtils

data class AbnormalItemModel(
    @SerializedName("order_list")
    val order_list: ArrayList<VerifyBoxOrderCodeItemModel>?,
    @SerializedName("status")
    val status:Int? = null,
    @SerializedName("exception_type")
    val exception_type: String?,
    @SerializedName("exception_desc")
    val exception_desc: String?,
    @SerializedName("exception_img_list")
    val exception_img_list: List<String>?
) {
    /**
     * A null type gives an empty string, and a non-numeric type such as "abc" is returned
     * unchanged; only numeric codes are mapped to string resources.
     */
    val abnormalTypeText: String get() {
        // Non-numeric types are shown as they come from the server
        if (exception_type?.toIntOrNull() == null) return exception_type ?: ""
        // Numeric codes other than 1, 2, 3, 4 and 9, such as "5", give an empty string.
        return when (exception_type?:return "") {
            "1" -> ResourceUtils.getString(R.string.overstock)
            "2" -> ResourceUtils.getString(R.string.lack)
            "3" -> ResourceUtils.getString(R.string.damaged)
            "4" -> ResourceUtils.getString(R.string.declined)
            "9" -> ResourceUtils.getString(R.string.mistake)
            else -> ""
        }
    }
}
