/*
 * Click handler for the restart dialog's confirm button. It passes true to DialogActivity's stored
 * callback when present, then dismisses the dialog.
 */
package com.evrario.lib.support.websdk;

import android.content.DialogInterface;

import g.i_2;
import g.t;
import g.z.c.l;

@i_2
final class DialogActivity$showRestartDialog$1 implements DialogInterface.OnClickListener {
    public static final DialogActivity$showRestartDialog$1 INSTANCE = new DialogActivity$showRestartDialog$1();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        l callback = DialogActivity.callback;
        // The callback is read at click time, so the most recently stored one receives the answer.
        // When it is null, only the dismissal happens.
        if (callback != null) {
            t result = (t) callback.invoke(Boolean.valueOf(true));
        }
        dialog.dismiss();
    }
}
