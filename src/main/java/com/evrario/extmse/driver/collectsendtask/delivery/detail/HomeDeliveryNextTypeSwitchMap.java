/*
 * Maps HomeDeliveryFragment.NextType constants by ordinal to case numbers: NEXT gives 1, CONFIRM
 * gives 2 and PAYMENT gives 3, and any constant not set gives 0.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail;

/* Ordinal lookup table for switches over HomeDeliveryFragment.NextType. */
public final class HomeDeliveryNextTypeSwitchMap {
    /**
     * The array length equals NextType.values().length, and the static block fills the array once,
     * at class initialization.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$HomeDeliveryFragment$NextType = new int[HomeDeliveryFragment.NextType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$HomeDeliveryFragment$NextType[HomeDeliveryFragment.NextType.NEXT.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$HomeDeliveryFragment$NextType[HomeDeliveryFragment.NextType.CONFIRM.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$HomeDeliveryFragment$NextType[HomeDeliveryFragment.NextType.PAYMENT.ordinal()] = 3;
    }
}
