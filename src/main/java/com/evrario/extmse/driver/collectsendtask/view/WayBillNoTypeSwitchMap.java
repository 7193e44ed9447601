/*
 * Maps the WayBillNoType constants Mother and Son to case numbers 1 and 2 by ordinal, set once at
 * class load. Other constants read 0.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType;

// Ordinal lookup table for switches over WayBillNoType.
public final class WayBillNoTypeSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType = new int[WayBillNoType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Mother.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Son.ordinal()] = 2;
    }
}
