/*
 * Holds one queued print job: the content and optional success and failure callbacks.
 */
package com.evrario.extmse.driver.print

data class PrintAction(val content: Any, val successFun: (() -> Unit)? = null,
                       val failFun: (() -> Unit)? = null)
