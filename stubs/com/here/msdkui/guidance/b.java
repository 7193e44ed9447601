// Stand-in for HERE MSDK UI's guidance maneuver presenter, written from the app's caller (heremap/HereNavigationActivity): the stand-in NavigationManager produces no maneuvers, so resuming reports none.
package com.here.msdkui.guidance;

import android.content.Context;

import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.routing.Route;

public class b {
    private a listener;

    public b(Context context, NavigationManager navigationManager, Route route) {
    }

    // Adds the listener.
    public void a(a listener) {
        this.listener = listener;
    }

    // Resume.
    public void l() {
        if (listener != null) listener.a(null);
    }

    // Pause.
    public void k() {
    }
}
