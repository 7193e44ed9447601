package com.evrario.lib.nxdesignx.pickerview.assist

import app.picker.dialog.PickerModel

/** A picker item that is just a text. */
class TextPickerModel(private val text: String, private val selected: Boolean) : PickerModel {
    override fun getShowText(): String = text

    override fun isSelected(): Boolean = selected
}
