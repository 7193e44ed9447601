// Stand-in for HERE MSDK UI's guidance maneuver listener, written from the app's caller (heremap/HereNavigationActivity).
package com.here.msdkui.guidance;

public interface a {
    // The next maneuver, or null while there is none.
    void a(GuidanceManeuverData data);

    void onDestinationReached();
}
