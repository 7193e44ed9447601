/*
 * Function object that passes a tapped abnormal picture's index and the full picture list,
 * unchanged, to the fragment's abnormalPicPreviewClickListener.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

/**
 * 异常图片预览（(Int, ArrayList<String>) -> Unit）——在 [DeliveryOrderCommitFragment] 上下文中调用。
 */
internal class AbnormalPicPreviewClickListener(
    private val fragment: DeliveryOrderCommitFragment
) : (Int, ArrayList<String>) -> Unit {

    override fun invoke(index: Int, picList: ArrayList<String>) {
        fragment.abnormalPicPreviewClickListener(index, picList)
    }
}
