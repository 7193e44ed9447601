/*
 * Returns a new, empty, mutable SignatureData list on each call, so callers never share one.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.evrario.extmse.driver.model.SignatureData

internal object SignatureDataListFactory : () -> ArrayList<SignatureData> {
    override fun invoke(): ArrayList<SignatureData> = arrayListOf()
}
