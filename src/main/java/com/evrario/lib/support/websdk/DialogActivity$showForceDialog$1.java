/*
 * Click handler for the forced dialog's confirm button. It passes true to the callback
 * DialogActivity stored, if one is set, and then dismisses the dialog.
 */
package com.evrario.lib.support.websdk;

import android.content.DialogInterface;

import g.i_2;
import g.t;
import g.z.c.l;

@i_2
final class DialogActivity$showForceDialog$1 implements DialogInterface.OnClickListener {
    public static final DialogActivity$showForceDialog$1 INSTANCE = new DialogActivity$showForceDialog$1();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        l callback = DialogActivity.callback;
        // A null callback is skipped, so the dialog still dismisses and the activity still
        // finishes through its dismiss listener.
        if (callback != null) {
            t result = (t) callback.invoke(Boolean.valueOf(true));
        }
        dialog.dismiss();
    }
}
