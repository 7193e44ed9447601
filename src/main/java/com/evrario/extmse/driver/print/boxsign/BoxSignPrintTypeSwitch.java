/*
 * Gives PrintType.ChangSheng case number 1 by its ordinal; every other PrintType slot in the array
 * keeps the default 0.
 */
package com.evrario.extmse.driver.print.boxsign;

import com.evrario.extmse.driver.model.PrintType;

// Ordinal lookup table for switches over PrintType.
public final class BoxSignPrintTypeSwitch {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$PrintType = new int[PrintType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$PrintType[PrintType.ChangSheng.ordinal()] = 1;
    }
}
