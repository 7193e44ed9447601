/*
 * Holds one box's data as Gson-mapped fields, plus local flags saying which parts may be edited,
 * and derives display text and status flags from them. decode builds a Box from a JSON string
 * using the shared Gson instance. The computed properties read the mutable fields on each access,
 * so they follow any later change to those fields. Being Serializable, a Box can be passed around
 * whole.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.evrario.network2.convert.gsonadapter.GsonProvider
import java.io.Serializable

/**
 * box model
 */
data class Box(
    @SerializedName("box_id")
    var boxId: String? = null,
    @SerializedName("temperature_gauge")
    var equipCode: ArrayList<String>? = null,
    @SerializedName("temperature_box")
    var customerBoxCode: String? = null,
    @SerializedName("box_temperature")
    var boxTemperatureCode: String? = null,
    @SerializedName("box_temperature_message")
    var boxTemperatureMessage: String? = null,
    @SerializedName("box_type_name")
    var boxTypeName: String? = null,
    @SerializedName("is_return_box")
    var isReturnBox: String? = null,
    @SerializedName("sf_waybill_no")
    var sfWaybillNo: String? = null,
    @SerializedName("cargo_info")
    var cargoInfo: ArrayList<Cargo>? = null,
    @SerializedName("is_virtual_barcode")
    var isVirtualBarcode: String? = "0",

    var gaugeCanEdit: Boolean = true,
    var boxCanEdit: Boolean = true, // box_id是否允许手动录入
    var boxTemperatureCanEdit: Boolean = false, // 箱子温度是否允许录入
    var boxTypeCanEdit: Boolean = false,
    var returnBoxCanEdit: Boolean = false,
    var isNeedClearTemperatureCode: Boolean = true
) : Serializable {
    companion object {
        /**
         * Any exception thrown while parsing is printed and turned into null, so callers must
         * handle a null result.
         */
        fun decode(json: String?): Box? {
            return try {
                GsonProvider.gson.fromJson(
                    json,
                    object : TypeToken<Box>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    val equipCodeMessage: String get() {
        var message = ""
        // Joins the codes with newlines, with none after the last one; e.g. ["A","B"] gives
        // "A\nB", and a null or empty list gives "".
        equipCode?.forEachIndexed { index, code ->
            message += "$code${if (index == (equipCode?.size ?: 0) - 1) "" else "\n"}"
        }
        return message
    }

    val isRecycleBox: Boolean get() {
        // Only the exact string "1" counts; null, "0" or any other value gives false.
        return isReturnBox == "1"
    }

    val isTemperatureControl: Boolean get() {
        // True only for a non-empty code other than "0" and "1"; e.g. "2" gives true, while null,
        // "", "0" and "1" give false.
        return !boxTemperatureCode.isNullOrEmpty() && boxTemperatureCode != "1" && boxTemperatureCode != "0"
    }
}
