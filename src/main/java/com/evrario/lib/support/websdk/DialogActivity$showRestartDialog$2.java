/*
 * Click handler for the restart dialog's cancel button. It passes false to DialogActivity's stored
 * callback when present, then dismisses the dialog.
 */
package com.evrario.lib.support.websdk;

import android.content.DialogInterface;

import g.i_2;
import g.t;
import g.z.c.l;

@i_2
final class DialogActivity$showRestartDialog$2 implements DialogInterface.OnClickListener {
    public static final DialogActivity$showRestartDialog$2 INSTANCE = new DialogActivity$showRestartDialog$2();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        l callback = DialogActivity.callback;
        // Cancel is the only button that reports false. Backing out of the dialog reports nothing.
        if (callback != null) {
            t result = (t) callback.invoke(Boolean.valueOf(false));
        }
        dialog.dismiss();
    }
}
