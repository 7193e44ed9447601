// Stand-in for the HERE SDK's RoutingError, written from the app's caller (heremap/HereNavigationActivity).
package com.here.android.mpa.routing;

public enum RoutingError { NONE, INVALID_PARAMETERS }
