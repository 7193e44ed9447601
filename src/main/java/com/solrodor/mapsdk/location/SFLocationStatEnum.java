package com.solrodor.mapsdk.location;

/**
 * Steps of a locate round reported to LocateStatListener.
 */
public enum SFLocationStatEnum {
    LOCATE_START,
    LOCATE_SUCCESS,
    LOCATE_TIMEOUT,
    LOCATE_DATA_ERROR,
    LOCATE_OUT_RETRYCOUNT
}
