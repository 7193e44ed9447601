/*
 * Assigns case numbers by ordinal, Mother to 1 and Return to 2, for switches over WayBillNoType;
 * any other constant's slot keeps the default 0.
 */
package com.evrario.extmse.driver.print.order;

import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType;

// Ordinal lookup table for switches over WayBillNoType.
public final class WayBillNoTypeSwitch {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType = new int[WayBillNoType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Mother.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Return.ordinal()] = 2;
    }
}
