/*
 * Holds four lookup tables for DeliveryTaskDetailControlFragment.Step. Each is indexed by a
 * constant's ordinal() and yields a case number, or 0 where no entry is set. The first table sets
 * only PREPARE to 1, so HOME and SIGNATURE read 0 from it. The other three tables each set PREPARE
 * to 1, HOME to 2 and SIGNATURE to 3. The static block creates and fills all four separate arrays
 * once, when the class is initialized.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail;

/* Ordinal lookup tables for switches over DeliveryTaskDetailControlFragment.Step. */
public final class DeliveryTaskDetailSwitchMap {
    /**
     * Sized by Step.values().length and created in its declaration, unlike the three blank finals
     * below, which the static block must assign once each.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step = new int[DeliveryTaskDetailControlFragment.Step.values().length];
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$$;

    static {
        // Only PREPARE is set in this table, so a lookup with Step.HOME.ordinal() or
        // Step.SIGNATURE.ordinal() returns 0, which matches no numbered case.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step[DeliveryTaskDetailControlFragment.Step.PREPARE.ordinal()] = 1;
        // From here on, each table covers all three listed steps. For example, reading at
        // Step.SIGNATURE.ordinal() gives 3.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$ = new int[DeliveryTaskDetailControlFragment.Step.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$[DeliveryTaskDetailControlFragment.Step.PREPARE.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$[DeliveryTaskDetailControlFragment.Step.HOME.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$[DeliveryTaskDetailControlFragment.Step.SIGNATURE.ordinal()] = 3;
        // Same contents as the table above, but a distinct array, so writing to one leaves the
        // others unchanged.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$ = new int[DeliveryTaskDetailControlFragment.Step.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$[DeliveryTaskDetailControlFragment.Step.PREPARE.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$[DeliveryTaskDetailControlFragment.Step.HOME.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$[DeliveryTaskDetailControlFragment.Step.SIGNATURE.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$$ = new int[DeliveryTaskDetailControlFragment.Step.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$$[DeliveryTaskDetailControlFragment.Step.PREPARE.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$$[DeliveryTaskDetailControlFragment.Step.HOME.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryTaskDetailControlFragment$Step$$$[DeliveryTaskDetailControlFragment.Step.SIGNATURE.ordinal()] = 3;
    }
}
