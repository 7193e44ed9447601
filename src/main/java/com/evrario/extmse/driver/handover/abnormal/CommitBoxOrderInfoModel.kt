package com.evrario.extmse.driver.handover.abnormal

/**
 * 上报的订单和箱号信息提交给后台的对象模型
 */
data class CommitBoxOrderInfoModel(
    /**
     * 父单号
     */
    val order_id: String?,
    val sub_order_id: String?,
    /**
     * 运单箱号
     */
    val box_list: ArrayList<String>?
)
