/*
 * Single-method callback through which locate progress states are reported.
 */
package com.solrodor.mapsdk.location;

public interface LocateStatListener {
    /**
     * 定位过程中的数据
     */
    void onLocateStat(SFLocationStatEnum locateStat);
}
