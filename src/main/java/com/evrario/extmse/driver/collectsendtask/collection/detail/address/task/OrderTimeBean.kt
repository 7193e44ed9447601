/*
 * Wraps the time_list JSON array of order time windows returned by SfGetOrderTimeTask.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

data class OrderTimeBean(
    @SerializedName("time_list")
    val timeList: List<OrderTimeListBean>
):IModel
