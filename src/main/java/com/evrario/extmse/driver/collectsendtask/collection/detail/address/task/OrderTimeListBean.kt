/*
 * Holds one order time window as two strings and builds their millisecond forms as text.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.address.task

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

data class OrderTimeListBean(
    @SerializedName("order_begin_time")
    val orderBeginTime:String,
    @SerializedName("order_end_time")
    val orderEndTime:String
):IModel{
    /**
     * Appends three zeros instead of multiplying, so "12" becomes "12000" without numeric parsing.
     * The result stays a String.
     */
    fun getOrderBeginTimeMillis(): String {
        return "${orderBeginTime}000"
    }
    fun getOrderEndTimeMillis(): String {
        return "${orderEndTime}000"
    }
}
