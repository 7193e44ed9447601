/*
 * Turns each ScanOperateOption ordinal into a case number, BothScanEnable 1 through QuickScanOnly
 * 4, fixed once when the class first loads.
 */
package com.evrario.extmse.driver.handover.externalorder;

import com.evrario.extmse.driver.model.ScanOperateOption;

// Ordinal lookup table for switches over ScanOperateOption.
public final class ExternalOrderSwitchMap {
    /**
     * Has one slot per constant from values(), and any constant not set below stays 0, which no
     * case number uses.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption = new int[ScanOperateOption.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.BothScanEnable.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.BothScanDisable.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.NormalScanOnly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.QuickScanOnly.ordinal()] = 4;
    }
}
