/*
 * Gson-mapped exception reported in transit, with its type, text, image strings and station id,
 * plus an optional list of affected orders; the upload model nests it.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class InTransitExceptionModel(
    @SerializedName("exception_type")
    val exceptionType: String,
    @SerializedName("exception_desc")
    val exceptionDesc: String,
    @SerializedName("exception_img_list")
    val exceptionImgList: List<String>,
    @SerializedName("station_id")
    val stationId: String,
    @SerializedName("order_list")
    val orderList: List<InTransitExceptionOrderModel>?
)
