// Stand-in for the HERE SDK's OnEngineInitListener, written from the app's callers (heremap/).
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error { NONE }

    void onEngineInitializationCompleted(Error error);
}
