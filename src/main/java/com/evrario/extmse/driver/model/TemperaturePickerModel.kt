/*
 * Temperature option for a picker dialog, exposing its text and mutable selection state through
 * PickerModel.
 */
package com.evrario.extmse.driver.model

import app.picker.dialog.PickerModel

/**
 * 温度选择的model
 */
data class TemperaturePickerModel(
        val id:String,
        val text: String,
        var isSelect: Boolean = false
)  : PickerModel {
    override fun getShowText(): String = text
    override fun isSelected(): Boolean = isSelect
}
