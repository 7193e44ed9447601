/*
 * Adapts a driver id and label to PickerModel, showing text and reporting the mutable isSelect
 * flag.
 */
package com.evrario.extmse.driver.model

import app.picker.dialog.PickerModel

data class DriverPickerModel(val id: String, val text: String, var isSelect: Boolean = false) :
    PickerModel {
    override fun getShowText(): String {
        return text
    }

    override fun isSelected(): Boolean {
        return isSelect
    }

}
