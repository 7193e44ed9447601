package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * @Description 配送列表数据模型
 */
data class DeliveryCollectionListItemModel(
    @SerializedName("station_name") val stationName: String?,
    @SerializedName("task_list") val taskList: ArrayList<CollectSendTaskModel>?
)
