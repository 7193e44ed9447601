/*
 * Describes one reason a shipment can be flagged abnormal, decoded by Gson with every field
 * optional.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.home.intransitexception.AbnormalReason

data class AbnormalReasonModel(
    @SerializedName("reason_id") val reasonId: String? = null,
    @SerializedName("reason_name") val reasonName: String? = null,
    @SerializedName("reason_desc") val reasonDesc: String? = null
) {

    /**
     * Compares reasonId with AbnormalReason.BackStation.value by equality on each read.
     */
    val isBackToStation get() = reasonId == AbnormalReason.BackStation.value
}
