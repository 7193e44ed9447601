// Stand-in for HERE MSDK UI's ManeuverList, written from the app's caller (heremap/HereNavigationActivity): a plain view holding its route.
package com.here.msdkui.routing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.here.android.mpa.routing.Route;

public class ManeuverList extends View {
    private Route route;

    public ManeuverList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
