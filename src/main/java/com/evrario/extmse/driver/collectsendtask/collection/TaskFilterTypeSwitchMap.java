/*
 * Holds two identical lookup tables that map each TaskFilterType constant's ordinal to a case
 * number: All gives 1, Receipt gives 2 and NoReceipt gives 3, with 0 for any other constant. The
 * static block fills both tables once, at class initialization.
 */
package com.evrario.extmse.driver.collectsendtask.collection;

import com.evrario.extmse.driver.collectsendtask.TaskFilterType;

/* Ordinal lookup tables for switches over TaskFilterType. */
public final class TaskFilterTypeSwitchMap {
    /**
     * Its length follows TaskFilterType.values().length, so indexing with any constant's ordinal()
     * stays in bounds even if the enum grows.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType = new int[TaskFilterType.values().length];
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType$;

    static {
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.All.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.Receipt.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType[TaskFilterType.NoReceipt.ordinal()] = 3;
        // A separate array from the first table, filled with the same three values.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType$ = new int[TaskFilterType.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType$[TaskFilterType.All.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType$[TaskFilterType.Receipt.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$TaskFilterType$[TaskFilterType.NoReceipt.ordinal()] = 3;
    }
}
