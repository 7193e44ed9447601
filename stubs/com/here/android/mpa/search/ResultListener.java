// Stand-in for the HERE SDK's search ResultListener, written from the app's caller (heremap/HereLocationManager).
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T result, ErrorCode error);
}
