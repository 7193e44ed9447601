// Stand-in for the HERE SDK's MapView, written from the app's caller (location/ReportLocationActivity's hereMapView): a plain view holding its Map.
package com.here.android.mpa.mapping;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private Map map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
