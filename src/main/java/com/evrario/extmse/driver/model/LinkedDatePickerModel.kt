/*
 * Adapts a tree of date labels to the picker's LinkedPickerModel interface.
 */
package com.evrario.extmse.driver.model

import app.picker.dialog.LinkedPickerModel

data class LinkedDatePickerModel(
    val text: String,
    val subList: ArrayList<LinkedDatePickerModel>,
    var isChoose: Boolean = false
) : LinkedPickerModel{
    override fun getChild(): List<LinkedPickerModel>? = subList
    override fun getShowText(): String = text
    /**
     * isChoose is a var, so selection can change after the node is built.
     */
    override fun isSelected(): Boolean = isChoose
}
