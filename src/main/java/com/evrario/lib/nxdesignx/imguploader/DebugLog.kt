/*
 * Gates android.util.Log calls behind one shared flag: each method in the companion returns
 * without logging unless isEnabled() is true, with error, debug and info levels.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.util.Log

class DebugLog {

    companion object {

        fun isEnabled(): Boolean = debugEnabled

        /**
         * Starts false and is private, so only code in this companion can turn logging on.
         */
        private var debugEnabled = false

        fun logError(tag: String, message: String) {
            if (!isEnabled()) {
                return
            }
            Log.e(tag, message)
        }

        fun error(tag: String, message: String) {
            if (!isEnabled()) {
                return
            }
            Log.e(tag, message)
        }

        fun log(tag: String, message: String) {
            if (isEnabled()) Log.d(tag, message)
        }

        fun debug(tag: String, message: String) {
            if (isEnabled()) Log.d(tag, message)
        }

        fun info(tag: String, message: String) {
            if (isEnabled()) Log.i(tag, message)
        }
    }


}
