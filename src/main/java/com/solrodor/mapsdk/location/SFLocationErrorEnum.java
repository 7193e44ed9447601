package com.solrodor.mapsdk.location;

/**
 * Why a locate request failed; handed to LocationCallback.onLocateError with a message.
 */
public enum SFLocationErrorEnum {
    LOCATE_NOT_INIT,
    LOCATE_NO_PERMISSION,
    LOCATE_TIMEOUT,
    LOCATE_DATA_ERROR,
    LOCATE_OUT_RETRYCOUNT
}
