package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 车辆装车-故障model
 */
data class TaskDetailExceptionModel(
        //时间
        @SerializedName("happen_time") val time: String? = null,
        //异常类型
        @SerializedName("exception_type") val type: String? = null,
        //异常描述
        @SerializedName("exception_desc") val desc: String? = null,
        //图片集合
        @SerializedName("exception_img_list") val imageList: List<String>? = null,
        //所属站点
        @SerializedName("station_address") val stationAddress: String? = null,
        //运单列表
        @SerializedName("order_list") val orderList: List<TaskDetailExceptionOrderModel>? = null,
        //状态
        @SerializedName("status") val status: Int? = null
)
