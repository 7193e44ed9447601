/*
 * Contact and location details of one station, parsed by Gson into nullable strings. Province,
 * city and district are held separately from station_address. A key missing from the JSON leaves
 * its property null.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class DeliveryStation(
    @SerializedName("contact_name")
    val contact_name: String?,
    @SerializedName("contact_phone")
    val contact_phone: String?,
    @SerializedName("station_address")
    val station_address: String?,
    @SerializedName("station_name")
    val station_name: String?,
    @SerializedName("station_province")
    val station_province: String?,
    @SerializedName("station_city")
    val station_city: String?,
    @SerializedName("station_district")
    val station_district: String?
)
