/*
 * Lookup tables from NewMsgExtExtraTaskStatus ordinals to small switch labels: HasSent maps to 1
 * and Finished to 2. Every other constant keeps the default 0, so a switch on the looked-up value
 * falls to its default branch for them.
 */
package com.evrario.extmse.driver;

import com.evrario.extmse.driver.model.NewMsgExtExtraTaskStatus;

// Maps enum ordinals to the case labels of switches over NewMsgExtExtraTaskStatus.
public final class NewMsgExtExtraTaskStatusSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus = new int[NewMsgExtExtraTaskStatus.values().length];
    /**
     * A second table holding the same two entries; it is assigned in the static block, after the
     * first table is filled.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus$;

    static {
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus[NewMsgExtExtraTaskStatus.HasSent.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus[NewMsgExtExtraTaskStatus.Finished.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus$ = new int[NewMsgExtExtraTaskStatus.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus$[NewMsgExtExtraTaskStatus.HasSent.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$NewMsgExtExtraTaskStatus$[NewMsgExtExtraTaskStatus.Finished.ordinal()] = 2;
    }
}
