/*
 * Maps ShowType and TaskListType constants to case numbers by ordinal, in a static block that runs
 * once at class load. Unlisted constants read 0.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import com.evrario.extmse.driver.collectsendtask.TaskListType;
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle;

// Ordinal lookup tables for switches over ShowType and TaskListType.
public final class CollectSendTaskListSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ShowType = new int[DeliveryCollectionListHandle.ShowType.values().length];
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskListType;

    static {
        // Only DELIVER is given a number, 1. Every other ShowType reads 0 and matches no case
        // number.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ShowType[DeliveryCollectionListHandle.ShowType.DELIVER.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskListType = new int[TaskListType.values().length];
        // HaveLoad maps to 1 and Abnormal maps to 2. Other TaskListType constants stay 0.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskListType[TaskListType.HaveLoad.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskListType[TaskListType.Abnormal.ordinal()] = 2;
    }
}
