package com.evrario.extmse.driver;

import com.evrario.extmse.driver.model.WaybillStatus;

// Maps enum ordinals to the case labels of switches over WaybillStatus.
public final class WaybillStatusSwitchMap {
    /**
     * Only unstarted (1) and allFinished (2) get labels. Every other ordinal reads 0 and falls
     * through to default.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus = new int[WaybillStatus.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.unstarted.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$WaybillStatus[WaybillStatus.allFinished.ordinal()] = 2;
    }
}
