/*
 * Maps numeric waybill status codes to enum constants, each with a display label read from string
 * resources; Gson picks the constant by its SerializedName code, and convertStatus does the same
 * mapping from a plain string.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.R
import app.resources.ResourceUtils
import java.io.Serializable

/**
 * statusName is read from resources once, when the enum class is first loaded, not on each access;
 * value repeats the SerializedName code.
 */
enum class WaybillStatus(val statusName: String, val value: String) : Serializable {
    @SerializedName("1000")
    unstarted(ResourceUtils.getString(R.string.undeparted), "1000"),

    @SerializedName("2000")
    started(ResourceUtils.getString(R.string.departed), "2000"),

    @SerializedName("3000")
    partlyFinished(ResourceUtils.getString(R.string.completed_partly), "3000"),

    @SerializedName("9000")
    allFinished(ResourceUtils.getString(R.string.finish), "9000"),

    @SerializedName("10000")
    deprecated(ResourceUtils.getString(R.string.discarded), "10000");

    companion object {
        /**
         * Any code not listed, including an empty string, falls back to unstarted; for example
         * "5000" yields unstarted rather than throwing.
         */
        fun convertStatus(value: String): WaybillStatus {
            return when (value) {
                "1000" -> unstarted
                "2000" -> started
                "3000" -> partlyFinished
                "9000" -> allFinished
                "10000" -> deprecated
                else -> unstarted
            }
        }
    }
}
