/*
 * Dialog button listener that only dismisses its dialog; it keeps no state, so the one static
 * instance can serve any number of dialogs.
 */
package com.evrario.extmse.driver.usercenter;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final com.evrario.extmse.driver.usercenter.CancelClickListener instance = new com.evrario.extmse.driver.usercenter.CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
