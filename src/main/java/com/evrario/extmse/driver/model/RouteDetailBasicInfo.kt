package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * [isExternal] 异网线路
 */
data class RouteDetailBasicInfo(
        @SerializedName("is_external")
        val isExternal : Int? = null,
        @SerializedName("station_id")
        var stationId: String? = null,
        @SerializedName("station_name")
        var stationName: String? = null,
        @SerializedName("station_address")
        var stationAddress: String? = null,
        @SerializedName("city_id")
        var cityId: String? = null,
        @SerializedName("city_name")
        var cityName: String? = null,
        @SerializedName("waybill_status")
        var status: String? = null,
        @SerializedName("sort_status")
        var sortStatus: SortStatus? = null,
        @SerializedName("eta")
        var expectArriveTime: String? = null,
        @SerializedName("etd")
        var expectLeaveTime: String? = null,
        @SerializedName("ata")
        var actualArriveTime: String? = null,
        @SerializedName("atd")
        var actualLeaveTime: String? = null,
        @SerializedName("waybill_id")
        var waybillId: String? = null,
        @SerializedName("contact_list")
        var contactList: ArrayList<ContactPhoneModel>? = null,
        @SerializedName("lng")
        var lng: String? = null,
        @SerializedName("lat")
        var lat: String? = null,
        @SerializedName("configuration")
        var configuration: OptionActions? = null
)
