package com.solrodor.mapsdk.location;

import java.util.List;

/**
 * 持续定位的回调监听
 */
public abstract class ContinuousLocationListener {

    /**
     * @param locationLists 缓存的定位点
     * @param token 回调标识
     */
    public abstract void onLocationsUpdated(List<SFLocation> locationLists, LocationCallbackToken token);
    /**
     * Checked before every delivery; false skips that update without unregistering.
     */
    public abstract boolean isActive();
}
