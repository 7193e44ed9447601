/*
 * Pairs a scanned code with a virtual flag, printed under the CodeInfo label.
 */
package com.evrario.extmse.driver.collectsendtask.scan

data class ScanCodeInfo(
    val code: String,
    val isVirtual: Boolean
) {
    override fun toString(): String {
        return "CodeInfo(code=$code, isVirtual=$isVirtual)"
    }
}
