/*
 * Holds a truck load-seal log entry read by Gson from snake_case JSON keys into nullable
 * properties. Waybill ids and seal vehicle numbers arrive as lists of strings.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class TruckLoadSealLogModel(
    @SerializedName("complete_time")
    val completeTime: String?,
    @SerializedName("sf_vehicle_no")
    val sfVehicleNo: String?,
    @SerializedName("sf_line_no")
    val sfLineNo: String?,
    @SerializedName("sf_waybill_id")
    val sfWaybillId : ArrayList<String>?,
    @SerializedName("plate_number")
    val plateNumber : String?,
    @SerializedName("seal_vehicle_no")
    val sealVehicleNo : ArrayList<String>?
)
