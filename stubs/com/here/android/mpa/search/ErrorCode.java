// Stand-in for the HERE SDK's search ErrorCode, written from the app's caller (heremap/HereLocationManager).
package com.here.android.mpa.search;

public enum ErrorCode { NONE, SERVICE_UNAVAILABLE }
