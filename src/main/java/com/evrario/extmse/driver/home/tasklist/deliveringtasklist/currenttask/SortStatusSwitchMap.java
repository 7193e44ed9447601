/*
 * Holds four ordinal-indexed lookup tables that turn SortStatus, CurrentTaskView.ActionState and
 * LoadType constants into switch case numbers. Each table is created just before its entries are
 * written in the static block, and any constant not written reads 0.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask;

import com.evrario.extmse.driver.model.LoadType;
import com.evrario.extmse.driver.model.SortStatus;
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.CurrentTaskView;

/**
 * SortStatus、LoadType 等的 switch 映射表
 */
public final class SortStatusSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$SortStatus = new int[SortStatus.values().length];
    /**
     * Like the two fields below, final but assigned only inside the static block, exactly once.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$home$tasklist$deliveringtasklist$currenttask$CurrentTaskView$ActionState;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$LoadType;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$SortStatus$;

    static {
        // Only Started, Arrived and DeliveryPartly get cases 1 to 3; Finish stays 0 in this table.
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Arrived.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.DeliveryPartly.ordinal()] = 3;
        // ARRIVE, DELIVER and HIDDEN map to 1, 2 and 3.
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$deliveringtasklist$currenttask$CurrentTaskView$ActionState = new int[CurrentTaskView.ActionState.values().length];
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$deliveringtasklist$currenttask$CurrentTaskView$ActionState[CurrentTaskView.ActionState.ARRIVE.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$deliveringtasklist$currenttask$CurrentTaskView$ActionState[CurrentTaskView.ActionState.DELIVER.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$home$tasklist$deliveringtasklist$currenttask$CurrentTaskView$ActionState[CurrentTaskView.ActionState.HIDDEN.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$LoadType = new int[LoadType.values().length];
        // load maps to 1 and unload to 2.
        $SwitchMap$com$sfic$extmse$driver$model$LoadType[LoadType.load.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$LoadType[LoadType.unload.ordinal()] = 2;
        // A second SortStatus table that holds a single case: Finish reads 1, while Started,
        // Arrived and DeliveryPartly read 0, the reverse of the first table.
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$ = new int[SortStatus.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus$[SortStatus.Finish.ordinal()] = 1;
    }
}
