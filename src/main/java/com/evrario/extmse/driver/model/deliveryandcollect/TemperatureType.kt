/*
 * A temperature option from JSON that a picker lists by its message text. isSelect keeps the
 * picker's selection and defaults to false.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import app.picker.dialog.PickerModel
import java.io.Serializable

data class TemperatureType(
        @SerializedName("code")
        val code: String?,
        @SerializedName("message")
        val message: String?,
        var isSelect: Boolean = false
) : Serializable, PickerModel {
    /**
     * A null message shows as an empty string.
     */
    override fun getShowText(): String = message ?: ""

    override fun isSelected() = isSelect
}
