/*
 * Pairs a supplier code with its name; both may be null.
 */
package com.evrario.extmse.driver.model

data class CarrierModel(
    val supplier_code: String?,
    val supplier_name: String?
)
