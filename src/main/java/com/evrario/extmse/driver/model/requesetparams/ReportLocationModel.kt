package com.evrario.extmse.driver.model.requesetparams

/**
 * A place near the driver from /driver/getaddress; location is "lng,lat" and distance is in metres.
 * isSelected marks the row the driver picked to report.
 */
data class ReportLocationModel(
    val name: String? = null,
    val address: String? = null,
    val distance: String? = null,
    val location: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val logAddress: String? = null
) {
    var isSelected: Boolean = false
}
