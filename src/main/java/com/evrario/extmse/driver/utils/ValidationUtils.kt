package com.evrario.extmse.driver.utils

object ValidationUtils {
    /** A scanned code is valid when it is made of digits only (seal codes are numeric). */
    fun isValidCode(code: String): Boolean = code.isNotEmpty() && code.all { it in '0'..'9' }
}
