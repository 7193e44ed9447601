/*
 * Provides two lookup tables over PicStatus. The first covers all four states, while the second
 * covers only empty and fail, so a switch built on it has cases for just those two.
 */
package com.evrario.extmse.driver.handover.receipt;

// Ordinal lookup tables for switches over SignImageView.PicStatus.
public final class PicStatusSwitchMap {
    public static final int[] $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus = new int[SignImageView.PicStatus.values().length];
    /**
     * Final but assigned only inside the static block below.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus$;

    static {
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus[SignImageView.PicStatus.empty.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus[SignImageView.PicStatus.uploading.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus[SignImageView.PicStatus.success.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus[SignImageView.PicStatus.fail.ordinal()] = 4;
        // Here uploading and success are not set and read 0. For example, a fail status yields 2
        // here but 4 in the first table.
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus$ = new int[SignImageView.PicStatus.values().length];
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus$[SignImageView.PicStatus.empty.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$handover$receipt$SignImageView$PicStatus$[SignImageView.PicStatus.fail.ordinal()] = 2;
    }
}
