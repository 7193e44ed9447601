package com.solrodor.mapsdk.location;

/**
 * 用于区分回调来源
 */
public interface LocationCallbackToken {

}
