/*
 * Holds one station stop as Gson maps it from snake_case JSON keys, along with the stop after it,
 * and derives load checks from its delivery options. Every field is nullable and defaults to null,
 * so a key missing from the JSON leaves that field null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * Coordinates, distance and the eta, etd, ata and remain_time values are kept as raw strings and
 * are never parsed here; the "sort" key lands in lineSort.
 */
data class CurStationModel(
    @SerializedName("sort_status")
    var sortStatus: SortStatus? = null,
    @SerializedName("station_id")
    var stationId: String? = null,
    @SerializedName("station_type")
    var stationType: String? = null,
    @SerializedName("station_name")
    var stationName: String? = null,
    @SerializedName("distance")
    var distance: String? = null,
    @SerializedName("station_address")
    var stationAddress: String? = null,
    @SerializedName("parking_address")
    var parkingAddress: String? = null,
    @SerializedName("contact_list")
    val contactList: ArrayList<ContactPhoneModel>? = null,
    @SerializedName("parking_lng")
    var parkingLng: String? = null,
    @SerializedName("parking_lat")
    var parkingLat: String? = null,

    @SerializedName("next_station_id")
    var nextStationId: String? = null,
    @SerializedName("next_station_type")
    var nextStationType: String? = null,
    @SerializedName("next_station_name")
    var nextStationName: String? = null,
    @SerializedName("next_station_address")
    var nextStationAddress: String? = null,
    @SerializedName("next_station_phone")
    var nextStationPhone: String? = null,

    @SerializedName("next_parking_address")
    var nextParkingAddress: String? = null,
    @SerializedName("next_parking_lng")
    var nextParkingLng: String? = null,
    @SerializedName("next_parking_lat")
    var nextParkingLat: String? = null,

    @SerializedName("eta")
    var eta: String? = null,
    @SerializedName("etd")
    var etd: String? = null,
    @SerializedName("ata")
    var ata: String? = null,
    @SerializedName("remain_time")
    var remainTime: String? = null,
    @SerializedName("delivery_options")
    var deliveryOptions: ArrayList<DeliveryOption>? = null,
    @SerializedName("load_unload_time")
    val loadUnloadTime: String? = null,
    @SerializedName("sort")
    var lineSort: Int? = null

) {
    // True only when the options contain at least one load and at least one unload, so [load,
    // load] gives false and [load, unload] gives true. A null or empty list gives false.
    fun isLoadAndUnload(): Boolean {
        var hasLoad = false
        var hasUnload = false
        // Every option is scanned with no early exit, and load types other than load and unload
        // leave both flags as they are.
        deliveryOptions?.forEach {
            when (it.optionLoadType) {
                LoadType.load -> hasLoad = true
                LoadType.unload -> hasUnload = true
                else -> {
                }
            }
        }
        return hasLoad && hasUnload
    }

    // No load options gives false; no delivery options at all gives null.
    val isShowForceCheckLoadTip: Boolean? get() =
        deliveryOptions?.filter { it.optionLoadType == LoadType.load }?.let { loadOptions ->
            if (loadOptions.isEmpty()) false else loadOptions.all { it.forceCheckLoadTip == "1" }
        }

}
