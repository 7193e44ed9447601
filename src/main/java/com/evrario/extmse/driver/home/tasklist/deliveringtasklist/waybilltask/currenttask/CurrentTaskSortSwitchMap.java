/*
 * Builds two separate tables, and both map SortStatus Started, Arrived, DeliveryPartly and Finish
 * to the codes 1 through 4, each indexed by the constant's ordinal.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask;

import com.evrario.extmse.driver.model.SortStatus;

public final class CurrentTaskSortSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$SortStatus = new int[SortStatus.values().length];
    /**
     * This is a blank final, so the static block below must assign it exactly once before the
     * class finishes initializing.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$SortStatus$;

    static {
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Arrived.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.DeliveryPartly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Finish.ordinal()] = 4;
        // This is a fresh array rather than a reference to the first, so a write to one table
        // never shows up in the other.
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$ = new int[SortStatus.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$[SortStatus.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$[SortStatus.Arrived.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$[SortStatus.DeliveryPartly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$[SortStatus.Finish.ordinal()] = 4;
    }
}
