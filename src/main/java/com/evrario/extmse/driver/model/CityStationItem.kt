package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 按城市分组的网点列表
 */
data class CityStationItem(
        @SerializedName("city_name")
        val cityName:String? = "",
        @SerializedName("city_id")
        val cityId:String? = "",
        @SerializedName("stations")
        val subStations:List<RouteStationItem>?
)
