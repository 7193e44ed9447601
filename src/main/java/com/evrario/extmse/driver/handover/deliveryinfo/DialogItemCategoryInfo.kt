/*
 * Wraps a single category string in a value type with data-class equality.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

data class DialogItemCategoryInfo(val category: String)
