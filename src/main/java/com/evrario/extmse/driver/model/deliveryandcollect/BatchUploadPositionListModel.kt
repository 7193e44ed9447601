/*
 * Wraps the rows under the JSON "data" key; the list stays null when that key is absent.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class BatchUploadPositionListModel(
        @SerializedName("data")
        val list: ArrayList<BatchUploadPositionListItemModel>?)
