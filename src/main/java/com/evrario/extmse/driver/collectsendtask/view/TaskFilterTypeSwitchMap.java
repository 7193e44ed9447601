/*
 * Maps All, Receipt and NoReceipt to 1, 2 and 3 through their ordinals, once at class load. Any
 * other TaskFilterType constant reads 0.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import com.evrario.extmse.driver.collectsendtask.TaskFilterType;

// Ordinal lookup table for switches over TaskFilterType.
public final class TaskFilterTypeSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType = new int[TaskFilterType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.All.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.Receipt.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.NoReceipt.ordinal()] = 3;
    }
}
