/*
 * Maps each ContainerState ordinal to a fixed case number, so a switch can branch on a stable code
 * from 1 to 4 instead of on the ordinal itself.
 */
package com.evrario.extmse.driver.handover.deliveryinfo;

// Ordinal lookup table for switches over ExpandableOrderInfoView.ContainerState.
public final class ContainerStateSwitchMap {
    /**
     * Sized from values() so every constant has a slot, and a constant not assigned below reads 0.
     * For example, Close maps to 2 whatever its ordinal is.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState = new int[ExpandableOrderInfoView.ContainerState.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Open.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Close.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.Single.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$handover$deliveryinfo$ExpandableOrderInfoView$ContainerState[ExpandableOrderInfoView.ContainerState.None.ordinal()] = 4;
    }
}
