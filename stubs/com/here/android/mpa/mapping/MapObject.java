// Stand-in for the HERE SDK's MapObject, written from the app's callers (heremap/, location/ReportLocationActivity).
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;
import com.nokia.maps.ViewObjectImpl;

public abstract class MapObject extends ViewObject {
    protected MapObject() {
        super(new ViewObjectImpl());
    }
}
