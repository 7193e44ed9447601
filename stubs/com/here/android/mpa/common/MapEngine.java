// Stand-in for the HERE SDK's MapEngine, written from the app's callers (heremap/, base/BaseRequestData): init succeeds and the engine then reports itself initialized.
package com.here.android.mpa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MapEngine {
    private static final MapEngine INSTANCE = new MapEngine();
    private static volatile boolean initialized;
    static Context context;

    public static MapEngine getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // Completes on the main thread, as an engine that loads asynchronously would.
    public void init(ApplicationContext applicationContext, OnEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            context = applicationContext.context;
            initialized = true;
            listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
        });
    }
}
