/*
 * Returns a new, empty ArrayList of strings on each call.
 */
package com.evrario.extmse.driver.handover.scan.createtask

internal object SignatureImagesListFactory : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> = arrayListOf()
}
