package com.evrario.extmse.driver.handover.deliveryinfo

/**
 * 弹窗中的料箱条目信息
 */
internal data class DialogItemBoxInfo(
    val number: Int,
    val boxCode: String,
    val boxPieces: Int,
    val boxType: BoxType,
    val isShowBoxCount: Boolean
)
