package com.evrario.extmse.driver.model

import app.picker.dialog.LinkedPickerModel

data class LinkedDatePickerModel(
    val text: String,
    val subList: ArrayList<LinkedDatePickerModel>,
    var isChoose: Boolean = false
) : LinkedPickerModel{
    /**
     * Returns subList itself, not a copy, so later edits to it show through child.
     */
    override val child: List<LinkedPickerModel>?
        get() = subList
    override val showText: String
        get() = text
    override val isSelected: Boolean
        get() = isChoose
}
