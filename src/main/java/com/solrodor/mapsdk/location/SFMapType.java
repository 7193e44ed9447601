package com.solrodor.mapsdk.location;

/**
 * Map SDK that produced a location.
 */
public enum SFMapType {
    AMAP
}
