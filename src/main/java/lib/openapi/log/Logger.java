package lib.openapi.log;

import android.util.Log;

/**
 * Log of the open API classes.
 */
public class Logger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
