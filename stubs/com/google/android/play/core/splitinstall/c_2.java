// Stand-in for a Play Core helper, written from the app's caller (app/broadcast/ListenerRegistry): the application context of a context.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class c_2 {
    public static Context a(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
