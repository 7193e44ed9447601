/*
 * Wraps a vehicle id and its label as a picker dialog item, with text shown as the option.
 */
package com.evrario.extmse.driver.model

import app.picker.dialog.PickerModel

data class PlateNumPickerModel(
    val id: String,
    val text: String
) : PickerModel {
    override fun getShowText(): String {
        return text
    }
}
