/*
 * Maps WayBillListType constants to switch case numbers by ordinal, in two arrays holding the same
 * mapping. Started through WaitUnLoad get 1 to 5 in declaration order, so here each case number
 * equals the constant's ordinal.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist;

import com.evrario.extmse.driver.home.tasklist.WayBillListType;

/**
 * WayBillListType 的 switch 映射表
 */
public final class WayBillListTypeOrderSwitchMap {
    /**
     * All is never assigned in either array, so its slot keeps the default 0, which matches none
     * of the cases 1 to 5.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType = new int[WayBillListType.values().length];
    /**
     * Left unassigned at declaration and set once in the static block below.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$;

    static {
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.UnStart.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.PartlyFinished.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.WaitLoad.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType[WayBillListType.WaitUnLoad.ordinal()] = 5;
        // Created only after the first array is filled; it must exist before the writes that
        // follow, or indexing it would throw a NullPointerException.
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$ = new int[WayBillListType.values().length];
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.UnStart.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.PartlyFinished.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.WaitLoad.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$WayBillListType$[WayBillListType.WaitUnLoad.ordinal()] = 5;
    }
}
