/*
 * Holds nullable lists of signature data and image strings for task sign-in.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import com.evrario.extmse.driver.model.SignatureData

data class GentaskSignInImgsModel (
    val signature : ArrayList<SignatureData>?,
    val img_list : ArrayList<String>?
)
