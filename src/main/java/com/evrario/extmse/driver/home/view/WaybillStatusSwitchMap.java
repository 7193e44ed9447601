/*
 * Maps the five listed WaybillStatus constants, unstarted through deprecated, to the codes 1 to 5
 * through one table indexed by ordinal.
 */
package com.evrario.extmse.driver.home.view;

import com.evrario.extmse.driver.model.WaybillStatus;

public final class WaybillStatusSwitchMap {
    /**
     * The array is sized from values(), so every constant has a slot; any slot not filled below
     * stays 0.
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
