/*
 * A vehicle id and plate number pair parsed by Gson from vehicle_id and plate_number; either one
 * may be null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class PlateNumberModel(
        @SerializedName("vehicle_id")
        val vehicleId: String?,
        @SerializedName("plate_number")
        val plateNumber: String?
)
