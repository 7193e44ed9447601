/*
 * Wraps the nullable JSON "list" array of SplitWaybillItemModel entries.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SplitWaybillModel(
    @SerializedName("list")
    val list: ArrayList<SplitWaybillItemModel>?
)
