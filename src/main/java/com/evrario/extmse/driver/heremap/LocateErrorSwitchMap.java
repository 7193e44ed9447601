/*
 * Gives three SFLocationErrorEnum constants case numbers: LOCATE_TIMEOUT 1, LOCATE_DATA_ERROR 2,
 * LOCATE_OUT_RETRYCOUNT 3.
 */
package com.evrario.extmse.driver.heremap;

import com.solrodor.mapsdk.location.SFLocationErrorEnum;

// Ordinal lookup table for switches over SFLocationErrorEnum.
public final class LocateErrorSwitchMap {
    /**
     * Sized to all constants from values(), so any constant beyond these three keeps 0, a value
     * none of the case numbers uses.
     */
    public static final int[] $SwitchMap$com$solrodor$mapsdk$location$SFLocationErrorEnum = new int[SFLocationErrorEnum.values().length];

    static {
        $SwitchMap$com$solrodor$mapsdk$location$SFLocationErrorEnum[SFLocationErrorEnum.LOCATE_TIMEOUT.ordinal()] = 1;
        $SwitchMap$com$solrodor$mapsdk$location$SFLocationErrorEnum[SFLocationErrorEnum.LOCATE_DATA_ERROR.ordinal()] = 2;
        $SwitchMap$com$solrodor$mapsdk$location$SFLocationErrorEnum[SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT.ordinal()] = 3;
    }
}
