/*
 * Payload of the material barcode check reply, holding the is_return_box value.
 */
package com.evrario.extmse.driver.collectsendtask.pack.task

import com.google.gson.annotations.SerializedName

data class MaterialCodeCheckModel(
    @SerializedName("is_return_box")
    val isReturnBox: String?
)
