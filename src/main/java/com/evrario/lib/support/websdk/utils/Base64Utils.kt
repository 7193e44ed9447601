package com.evrario.lib.support.websdk.utils

import android.util.Base64

/**
 * Base64 of a text's UTF-8 bytes, as the bridge hands data to the page.
 */
object Base64Utils {
    fun encode(text: String, flags: Int): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), flags)
}
