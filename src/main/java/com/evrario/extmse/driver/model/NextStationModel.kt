/*
 * Gson-mapped station record holding its name, its id and the expected and actual business times
 * as raw strings; unlike the other models, its fields are mutable vars.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class NextStationModel(
        /**
         * 站点名字
         */
        @SerializedName("station_name")
        var stationName: String? = null,
        /**
         * 站点Id
         */
        @SerializedName("station_id")
        var stationId: String? = null,
        /**
         * 预计业务时间
         */
        @SerializedName("eta")
        var eta: String? = null,
        /**
         * 实际业务时间
         */
        @SerializedName("ata")
        var ata: String? = null
) {
}
