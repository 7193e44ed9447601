/*
 * Maps the two ReceiptOriginType constants to case numbers, DELIVERY to 1 and CREATE_TASK to 2,
 * filled once when the class loads.
 */
package com.evrario.extmse.driver.handover.receipt;

// Ordinal lookup table for switches over AddReceiptSignFragment.ReceiptOriginType.
public final class ReceiptOriginTypeSwitchMap {
    /**
     * Length follows values(), so any further constant gets a slot that stays 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$handover$receipt$AddReceiptSignFragment$ReceiptOriginType = new int[AddReceiptSignFragment.ReceiptOriginType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$AddReceiptSignFragment$ReceiptOriginType[AddReceiptSignFragment.ReceiptOriginType.DELIVERY.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$AddReceiptSignFragment$ReceiptOriginType[AddReceiptSignFragment.ReceiptOriginType.CREATE_TASK.ordinal()] = 2;
    }
}
