package com.evrario.extmse.driver.handover.abnormal

/**
 * 提交给后端的异常上报对象模型
 */
data class CommitAbnormalItemModel(
    /**
     * 订单列表
     */
    val order_list: List<CommitBoxOrderInfoModel>?,
    /**
     * 异常类型
     */
    val exception_type: String?,
    /**
     * 异常描述内容
     */
    val exception_desc: String?,
    /**
     * 异常图片链接地址数组
     */
    val exception_img_list: List<String>?
)
