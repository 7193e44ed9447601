// Stand-in for the HERE SDK's marker Image, written from the app's callers (heremap/HereNavigationActivity, location/ReportLocationActivity).
package com.here.android.mpa.common;

public class Image {
    private int resourceId;

    public void setImageResource(int resourceId) {
        this.resourceId = resourceId;
    }
}
