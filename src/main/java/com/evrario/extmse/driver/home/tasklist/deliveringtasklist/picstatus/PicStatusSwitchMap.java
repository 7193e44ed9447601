/*
 * Holds one table that turns the PicView.PicStatus constants FAIL, WAITING, UPLOADING and SUCCESS
 * into the codes 1 to 4, so other code can branch on a picture's state by table lookup.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.picstatus;

import com.evrario.lib.nxdesignx.imguploader.PicView;

public final class PicStatusSwitchMap {
    /**
     * The index is a constant's ordinal, and the array is sized from values(); any constant not
     * set below keeps 0.
     */
    public static final int[] $SwitchMap$com$sfic$lib$nxdesignx$imguploader$PicView$PicStatus = new int[PicView.PicStatus.values().length];

    static {
        $SwitchMap$com$sfic$lib$nxdesignx$imguploader$PicView$PicStatus[PicView.PicStatus.FAIL.ordinal()] = 1;
        $SwitchMap$com$sfic$lib$nxdesignx$imguploader$PicView$PicStatus[PicView.PicStatus.WAITING.ordinal()] = 2;
        $SwitchMap$com$sfic$lib$nxdesignx$imguploader$PicView$PicStatus[PicView.PicStatus.UPLOADING.ordinal()] = 3;
        $SwitchMap$com$sfic$lib$nxdesignx$imguploader$PicView$PicStatus[PicView.PicStatus.SUCCESS.ordinal()] = 4;
    }
}
