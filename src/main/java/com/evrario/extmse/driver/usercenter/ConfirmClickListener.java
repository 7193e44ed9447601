package com.evrario.extmse.driver.usercenter;

import android.content.DialogInterface;

import com.evrario.extmse.driver.pass.PassManager;

/**
 * Shared stateless instance; confirming logs the user out, then closes the dialog.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public static final com.evrario.extmse.driver.usercenter.ConfirmClickListener instance = new com.evrario.extmse.driver.usercenter.ConfirmClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // logout with its default argument
        PassManager.logout$default(PassManager.INSTANCE, false, 1, null);
        dialogInterface.dismiss();
    }
}
