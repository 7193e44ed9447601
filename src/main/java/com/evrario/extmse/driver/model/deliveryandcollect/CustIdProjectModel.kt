/*
 * Pairs a project name with its code as read from JSON; either may be null.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class CustIdProjectModel(
    @SerializedName("project_name") val projectName: String? = null,
    @SerializedName("project_code") val projectCode: String? = null
)
