// Stand-in for Baidu TTS's AsyncHttpClient, written from the app's callers: only its static log, which writes to android.util.Log.
package com.baidu.tts.loopj;

import android.util.Log;

public class AsyncHttpClient {
    public static final Logger log = new Logger();

    public static class Logger {
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
