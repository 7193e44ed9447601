/*
 * Describes one station on a route as parsed by Gson, and derives the station's work type from
 * stationFlag: "1" means load, "2" unload, "3" both, and "0" a pass-through stop with no loading
 * or unloading.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * For flag "3" both isLoad and isUnload are true, so one station counts in both; any other value,
 * null included, makes all three derived checks false. isLastRoute has no SerializedName, so it
 * maps only from a key named like the field and otherwise stays false.
 */
data class RouteModel(
    @SerializedName("station_id")
    var stationId: String? = null,
    @SerializedName("station_name")
    var name: String? = null,
    @SerializedName("station_address")
    var stationAddress: String? = null,
    @SerializedName("sort")
    var sort: String? = null,
    @SerializedName("city_name")
    var cityName: String? = null,
    @SerializedName("eta")
    var eta: String? = null,
    @SerializedName("station_flag")
    var stationFlag: String? = null,
    @SerializedName("sort_status")
    var status: SortStatus? = null,
    @SerializedName("next_station_distance")
    val nextStationDistance: Long? = null,//下一站距离
    var isLastRoute: Boolean = false
) {

    //1-装货 2-卸货 3-装卸货
    val isLoad: Boolean get() = stationFlag == "1" || stationFlag == "3"

    //1-装货 2-卸货 3-装卸货
    val isUnload: Boolean get() = stationFlag == "2" || stationFlag == "3"

    //0-不装不卸货【仅作经停使用】1-装货 2-卸货 3-装卸货
    val isNoOperation: Boolean get() = stationFlag == "0"

}
