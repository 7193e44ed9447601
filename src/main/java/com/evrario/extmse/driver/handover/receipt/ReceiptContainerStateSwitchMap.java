/*
 * Assigns case numbers to ContainerState ordinals in the order Single, Open, Close, None. This
 * differs from the deliveryinfo table, where Open is 1 and Single is 3.
 */
package com.evrario.extmse.driver.handover.receipt;

import com.evrario.extmse.driver.handover.deliveryinfo.ExpandableOrderInfoView;

// Ordinal lookup table for switches over ExpandableOrderInfoView.ContainerState.
public final class ReceiptContainerStateSwitchMap {
    /**
     * Numbers here mean nothing outside this table: Open gives 2 here but 1 in
     * ContainerStateSwitchMap, and unlisted constants read 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState = new int[ExpandableOrderInfoView.ContainerState.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Single.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Open.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Close.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.None.ordinal()] = 4;
    }
}
