/*
 * A tree of address choices, filled by Gson, that a linked picker walks through getChild and shows
 * by label, with isChoose reporting the node as selected.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import app.picker.dialog.LinkedPickerModel
import com.google.gson.annotations.SerializedName

class AddressItemModel(@SerializedName("value")
                       val value: String?,
                       @SerializedName("label")
                       val label: String?,
                       @SerializedName("children")
                       val children: ArrayList<AddressItemModel>,
                       var isChoose:Boolean = false):LinkedPickerModel {

    /**
     * A null label shows as an empty string, so the picker never gets null text.
     */
    override fun getShowText(): String = label  ?: ""

    override fun getChild(): List<LinkedPickerModel> = children

    override fun isSelected(): Boolean = isChoose
}
