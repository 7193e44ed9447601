// Stand-in for the HERE SDK's ViewObjectImpl, written from the first commit's ViewObject.java and the stand-in MapObject.
package com.nokia.maps;

import com.here.android.mpa.common.ViewObject;

public class ViewObjectImpl {
    private static m accessor;

    // Registers the accessor from a ViewObject to its impl.
    public static void a(m implAccessor) {
        accessor = implAccessor;
    }

    // The base type of the object.
    public ViewObject.Type n() {
        return ViewObject.Type.USER_OBJECT;
    }
}
