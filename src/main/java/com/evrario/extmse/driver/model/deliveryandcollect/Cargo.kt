package com.evrario.extmse.driver.model.deliveryandcollect

import java.io.Serializable

/**
 * One cargo line of a box, as the packing pages fill it in: weight and volume are per piece, so
 * the real totals multiply them by num (a missing count counts as one piece).
 */
data class Cargo(
        var id: String? = null,
        var name: String? = null,
        var no: String? = null,
        var num: String? = null,
        var weight: String? = null,
        var volume: String? = null,
        var length: String? = null,
        var width: String? = null,
        var height: String? = null
) : Serializable {
    private val count: Double
        get() = num?.toDoubleOrNull() ?: 1.0

    val realWeight: Double
        get() = (weight?.toDoubleOrNull() ?: 0.0) * count

    val realVolume: Double
        get() = (volume?.toDoubleOrNull() ?: 0.0) * count

    /** Name, count and weight are the fields the packing page marks as required. */
    val isCompleted: Boolean
        get() = !name.isNullOrEmpty() && !num.isNullOrEmpty() && !weight.isNullOrEmpty()
}
