/*
 * Stand-in for Baidu Mobile Statistics (an analytics service, not rebuilt): the calls the app makes
 * are accepted and written to the log; nothing is sent. The SDK itself binds a service of its own
 * and is built for dex, so it can't run on the test host.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.d(TAG, "start");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + label + " x" + count + " " + attributes);
    }
}
