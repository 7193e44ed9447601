/*
 * Equipment details parsed by Gson. The flags is_return_box and is_virtual_barcode arrive as
 * strings rather than booleans, and temperatureList holds nested TemperatureType items.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor that Gson
 * can call.
 */
data class EquipInfoModel(
    @SerializedName("box_type_name")
    val boxTypeName: String? = null,
    @SerializedName("is_return_box")
    val isReturnBox: String? = null,
    @SerializedName("temperature_list")
    val temperatureList: ArrayList<TemperatureType>? = null,
    @SerializedName("is_virtual_barcode")
    val isVirtualBarcode: String? = null
)
