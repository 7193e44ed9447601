/*
 * Holds two arrays that each turn a ScanOperateOption ordinal into a case number from 1 to 4. The
 * static initializer fills both with the same mapping, so the two give identical results for every
 * constant.
 */
package com.evrario.extmse.driver.handover.deliveryinfo;

import com.evrario.extmse.driver.model.ScanOperateOption;

// Ordinal lookup tables for switches over ScanOperateOption.
public final class ScanOperateOptionSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption = new int[ScanOperateOption.values().length];
    /**
     * Final but left unassigned here, so the static block gives it its only value after the first
     * table is filled.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$;

    static {
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.BothScanEnable.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.BothScanDisable.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.NormalScanOnly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption[ScanOperateOption.QuickScanOnly.ordinal()] = 4;
        // Uses the same numbering as the first table: BothScanEnable 1, BothScanDisable 2,
        // NormalScanOnly 3, QuickScanOnly 4.
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$ = new int[ScanOperateOption.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$[ScanOperateOption.BothScanEnable.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$[ScanOperateOption.BothScanDisable.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$[ScanOperateOption.NormalScanOnly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$ScanOperateOption$[ScanOperateOption.QuickScanOnly.ordinal()] = 4;
    }
}
