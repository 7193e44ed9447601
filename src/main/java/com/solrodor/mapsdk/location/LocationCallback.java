package com.solrodor.mapsdk.location;

/**
 * Result of a locate request, called on the main thread.
 */
public interface LocationCallback {
    void onReceivedLocation(SFLocation location);

    void onLocateError(SFLocationErrorEnum errorEnum, String msg);
}
