package com.evrario.lib.support.websdk.utils

object LogUtil {
    /**
     * Does nothing; every tag and message is discarded.
     */
    fun log(tag: String, message: String) {
        // Logging is disabled.
    }
}
