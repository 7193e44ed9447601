/*
 * Groups history task items under one date; Gson fills both fields from the date and list keys,
 * and either may be null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class HistoryTaskListModel(
        @SerializedName("date")
        val date: String?,
        @SerializedName("list")
        val list: List<HistoryTaskItemModel>?
)
