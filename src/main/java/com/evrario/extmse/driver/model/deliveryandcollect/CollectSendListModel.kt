package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 收派任务列表：按站点分组的任务与统计
 */
data class CollectSendListModel(
    @SerializedName("statistic_count") val statisticCount: StatisticCountModel?,
    @SerializedName("list") val list: ArrayList<DeliveryCollectionListItemModel>?
)
