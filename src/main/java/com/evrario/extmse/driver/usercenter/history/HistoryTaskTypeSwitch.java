/*
 * Numbers the All, Finished and Abolished history task types 1, 2 and 3 by ordinal, letting
 * switches over HistoryListActivity.HistoryTaskType branch on fixed numbers.
 */
package com.evrario.extmse.driver.usercenter.history;

// Ordinal lookup table for switches over HistoryListActivity.HistoryTaskType.
public final class HistoryTaskTypeSwitch {
    /**
     * Sized to the enum's constant count, so every ordinal is a valid index; slots not set below
     * stay 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$usercenter$history$HistoryListActivity$HistoryTaskType = new int[HistoryListActivity.HistoryTaskType.values().length];

    static {
        $SwitchMap$com$sfic$extmse$driver$usercenter$history$HistoryListActivity$HistoryTaskType[HistoryListActivity.HistoryTaskType.All.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$usercenter$history$HistoryListActivity$HistoryTaskType[HistoryListActivity.HistoryTaskType.Finished.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$usercenter$history$HistoryListActivity$HistoryTaskType[HistoryListActivity.HistoryTaskType.Abolished.ordinal()] = 3;
    }
}
