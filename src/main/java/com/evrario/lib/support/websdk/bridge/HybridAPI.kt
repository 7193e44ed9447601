/*
 * Passes each message JavaScript sends through callNative to delegate, dropping it while delegate
 * is null.
 */
package com.evrario.lib.support.websdk.bridge

import android.webkit.JavascriptInterface

object HybridAPI {
    var delegate: ((String) -> Unit)? = null

    @JavascriptInterface
    fun callNative(message: String) {
        delegate?.invoke(message)
    }
}
