/*
 * Function object that forwards an abnormal-item edit click to the fragment's
 * abnormalEditClickListener; it takes no arguments and returns nothing.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

/**
 * 编辑异常（() -> Unit）——在 [DeliveryOrderCommitFragment] 上下文中调用 `abnormalEditClickListener()`。
 */
internal class AbnormalEditClickListener(
    private val fragment: DeliveryOrderCommitFragment
) : () -> Unit {

    override fun invoke() {
        fragment.abnormalEditClickListener()
    }
}
