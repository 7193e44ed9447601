/*
 * Option row for a picker dialog, which shows the row's text and reads the isSelect flag as its
 * selection state.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import app.picker.dialog.PickerModel

/**
 * isSelect is a var so selection can be toggled in place; id is not used by either override.
 */
data class IsRecyclePickerModel(val id: String, val text: String, var isSelect: Boolean = false): PickerModel {
    override fun getShowText(): String = text
    override fun isSelected(): Boolean = isSelect
}
