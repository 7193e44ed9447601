/*
 * A shared callback that does nothing, for places that require a () -> Unit.
 */
package com.evrario.extmse.driver.handover.scan.createtask

internal object HandleCheckResultNoOp : () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
