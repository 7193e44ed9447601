// Stand-in for the HERE SDK's Router listener type, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.routing;

public interface Router {
    interface Listener<T, E> {
        void onProgress(int percent);

        void onCalculateRouteFinished(T result, E error);
    }
}
