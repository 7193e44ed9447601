/*
 * Writes text to android.util.Log under the fixed tag Logger, but only while the shared static
 * debug flag is on.
 */
package com.evrario.sfmixpush.utils;

import android.util.Log;

import kotlin.Metadata;

@Metadata
public final class LogLogger {
    private static final String TAG = "Logger";
    public static final LogLogger INSTANCE = new LogLogger();
    /**
     * Static and starts false, so every call logs nothing until setDebug(true) is called.
     */
    private static boolean isDebug;

    private LogLogger() {
    }

    public final void d(String text) {
        if (isDebug) {
            Log.d(TAG, text);
        }
    }

    /**
     * Static, unlike the other level methods, yet it checks the same flag.
     */
    public static final void e(String text) {
        if (isDebug) {
            Log.e(TAG, text);
        }
    }

    public final boolean isDebug() {
        return isDebug;
    }

    public final void setDebug(boolean debug) {
        isDebug = debug;
    }

    public final void v(String text) {
        if (isDebug) {
            Log.v(TAG, text);
        }
    }

    public final void w(String text) {
        if (isDebug) {
            Log.w(TAG, text);
        }
    }
}
