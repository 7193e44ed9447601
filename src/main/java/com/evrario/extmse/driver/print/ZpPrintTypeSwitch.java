/*
 * Maps each BluePrintType ordinal to a case number, so switches over ZiCoxCC3 and ZiCoxXT423 can
 * branch on 1 and 2.
 */
package com.evrario.extmse.driver.print;

// Ordinal lookup table for switches over ZpPrintUtils.BluePrintType.
public final class ZpPrintTypeSwitch {
    /**
     * Any other constant's slot stays 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$print$ZpPrintUtils$BluePrintType = new int[ZpPrintUtils.BluePrintType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$print$ZpPrintUtils$BluePrintType[ZpPrintUtils.BluePrintType.ZiCoxCC3.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$print$ZpPrintUtils$BluePrintType[ZpPrintUtils.BluePrintType.ZiCoxXT423.ordinal()] = 2;
    }
}
