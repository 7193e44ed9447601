/*
 * Holds one station's details decoded from JSON, with Gson mapping each snake_case key to a field
 * through the field-level annotations. Java serialization of the object also serializes its
 * contact list, so StationInfoContactListModel must be serializable too.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Coordinates and radius arrive as strings that callers must parse, and every field defaults to
 * null, so an absent key leaves null.
 */
data class StationInfoModel(

	@field:SerializedName("station_district")
	val stationDistrict: String? = null,

	@field:SerializedName("station_id")
	val stationId: String? = null,

	@field:SerializedName("station_type")
	val stationType: String? = null,

	@field:SerializedName("parking_address")
	val parkingAddress: String? = null,

	@field:SerializedName("station_country")
	val stationCountry: String? = null,

	@field:SerializedName("station_address")
	val stationAddress: String? = null,

	@field:SerializedName("contact_list")
	val contactList: List<StationInfoContactListModel>? = null,

	@field:SerializedName("parking_lat")
	val parkingLat: String? = null,

	@field:SerializedName("station_lng")
	val stationLng: String? = null,

	@field:SerializedName("station_city")
	val stationCity: String? = null,

	@field:SerializedName("radius")
	val radius: String? = null,

	@field:SerializedName("station_lat")
	val stationLat: String? = null,

	@field:SerializedName("station_code")
	val stationCode: String? = null,

	@field:SerializedName("station_province")
	val stationProvince: String? = null,

	@field:SerializedName("station_name")
	val stationName: String? = null,

	@field:SerializedName("parking_lng")
	val parkingLng: String? = null
) : Serializable
