package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import common.widget.picker.SelectableItem
import java.io.Serializable

data class TemperatureType(
        @SerializedName("code")
        val code: String?,
        @SerializedName("message")
        val message: String?,
        var isSelect: Boolean = false
) : Serializable, SelectableItem {
    /**
     * A null message is shown as empty text in the picker.
     */
    override val showText: String
        get() = message ?: ""

    /**
     * Selection comes from the local isSelect flag, not from JSON.
     */
    override fun isSelected() = isSelect
}
