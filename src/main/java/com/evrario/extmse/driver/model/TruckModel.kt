/*
 * Describes a truck's plate number and physical specs, read by Gson from snake_case keys. Every
 * field is a nullable String that defaults to null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * With all defaults in place, it can be built with no arguments. Capacity, size, axles and weight
 * are kept as text, so any arithmetic on them needs parsing first.
 */
data class TruckModel (
    @SerializedName("plate_number")
    var plateNumber: String? = null,
    @SerializedName("max_carrycap")
    var maxCarrycap: String? = null,
    @SerializedName("out_length")
    var outLength: String? = null,
    @SerializedName("out_height")
    var outHeight: String? = null,
    @SerializedName("out_width")
    var outWidth: String? = null,
    @SerializedName("truck_size_type")
    var truckSizeType: String? = null,
    @SerializedName("truck_axles")
    var truckAxles: String? = null,
    @SerializedName("truck_weight")
    var truckWeight: String? = null
)
