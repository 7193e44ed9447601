/*
 * Dialog button listener that logs the driver out through the DriverSession singleton and then
 * dismisses the dialog; it has no fields, so one shared instance serves all dialogs.
 */
package com.evrario.extmse.driver.usercenter;

import android.content.DialogInterface;

import com.evrario.extmse.driver.pass.DriverSession;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public static final com.evrario.extmse.driver.usercenter.ConfirmClickListener instance = new com.evrario.extmse.driver.usercenter.ConfirmClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // logout with its default argument: back to the login page
        DriverSession.INSTANCE.logout(true);
        // Runs after the logout call, so if logout throws, the dialog stays open.
        dialogInterface.dismiss();
    }
}
