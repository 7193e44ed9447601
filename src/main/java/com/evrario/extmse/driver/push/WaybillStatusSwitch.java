/*
 * Numbers the unstarted, allFinished and deprecated statuses 1, 2 and 3 by ordinal for switches
 * over WaybillStatus; every other status slot keeps the default 0, matching none of those cases.
 */
package com.evrario.extmse.driver.push;

import com.evrario.extmse.driver.model.WaybillStatus;

// Ordinal lookup table for switches over WaybillStatus.
public final class WaybillStatusSwitch {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus = new int[WaybillStatus.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.unstarted.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.allFinished.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.deprecated.ordinal()] = 3;
    }
}
