/*
 * Maps WayBillListType constants to switch case numbers by ordinal, in two arrays holding the same
 * mapping. Unlike the order map, UnStart gets 1 and Started 2, then PartlyFinished, WaitLoad and
 * WaitUnLoad get 3 to 5.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist;

import com.evrario.extmse.driver.home.tasklist.WayBillListType;

/**
 * WayBillListType 的 switch 映射表
 */
public final class WayBillListTypeSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType = new int[WayBillListType.values().length];
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$;

    static {
        // UnStart has ordinal 2 and Started ordinal 1, so slot 2 holds 1 and slot 1 holds 2; All
        // at ordinal 0 stays 0.
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.UnStart.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.Started.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.PartlyFinished.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.WaitLoad.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.WaitUnLoad.ordinal()] = 5;
        // Built after the first array is complete, and repeats its five assignments exactly.
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$ = new int[WayBillListType.values().length];
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.UnStart.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.Started.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.PartlyFinished.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.WaitLoad.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.WaitUnLoad.ordinal()] = 5;
    }
}
