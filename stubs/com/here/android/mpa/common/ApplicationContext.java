// Stand-in for the HERE SDK's ApplicationContext, written from the app's callers (heremap/HereLocationManager).
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {
    final Context context;

    public ApplicationContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
