/*
 * Maps MapType by ordinal: HERE, ordinal 0, gets 1, and AMAP, ordinal 1, gets 2.
 */
package com.evrario.extmse.driver.hybirdmap;

public final class MapTypeSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType = new int[MapType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType[MapType.HERE.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$hybirdmap$MapType[MapType.AMAP.ordinal()] = 2;
    }
}
