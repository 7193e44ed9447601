/*
 * Maps SortStatus Started, Arrived, DeliveryPartly and Finish to the codes 1 to 4 through one
 * ordinal-indexed table, filled once when the class is first initialized.
 */
package com.evrario.extmse.driver.home.view;

import com.evrario.extmse.driver.model.SortStatus;

public final class SortStatusSwitchMap {
    /**
     * Any constant not listed below reads as 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$SortStatus = new int[SortStatus.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Started.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Arrived.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.DeliveryPartly.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$SortStatus[SortStatus.Finish.ordinal()] = 4;
    }
}
