/*
 * Maps WaybillStatus constants to switch case numbers by ordinal: unstarted 1, started 2,
 * partlyFinished 3, allFinished 4, deprecated 5.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist;

import com.evrario.extmse.driver.model.WaybillStatus;

/**
 * WaybillStatus 的 switch 映射表
 */
public final class WaybillStatusSwitchMap {
    /**
     * Sized by the enum's constant count so every ordinal has a slot; a constant not listed below
     * keeps 0 and matches no case.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus = new int[WaybillStatus.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.unstarted.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.started.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.partlyFinished.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.allFinished.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.deprecated.ordinal()] = 5;
    }
}
