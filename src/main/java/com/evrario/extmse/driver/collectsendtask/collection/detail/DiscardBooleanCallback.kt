/*
 * Callback that accepts a nullable Boolean result and does nothing with it.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

object DiscardBooleanCallback : (Boolean?) -> Unit{
    override fun invoke(result: Boolean?) {
    }
}
