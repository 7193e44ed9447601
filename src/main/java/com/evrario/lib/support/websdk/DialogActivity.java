/*
 * Shows an update prompt in its own activity and reports the user's choice through one static
 * callback. Companion.startActivity stores the callback in a static field and then launches the
 * activity with a warn level and a message as extras. onCreate shows a non-cancelable confirm-only
 * dialog when warn is 1 and a cancelable confirm/cancel dialog otherwise. The button listeners
 * read the static field and invoke it with true or false, and dismissing either dialog finishes
 * the activity. Because the field is shared, a second startActivity call before the user answers
 * replaces the first caller's callback.
 */
package com.evrario.lib.support.websdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import g.i_2;
import g.t;
import g.z.c.l;
import g.z.d.h_2;
import g.z.d.n;

@i_2
public final class DialogActivity extends androidx.appcompat.app.d_2 {

    //更新对话框按钮回调
    static l<? super Boolean, t> callback = null;
    public static final Companion Companion = new Companion(null);

    /**
     * Used when warn is 1. It has only a confirm button, and because it is not cancelable, back
     * presses and outside taps do not close it, so confirming is the only way out.
     */
    private final void showForceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("有更新下载完成，请立即更新").setMessage(getIntent().getStringExtra("content")).setPositiveButton("确定", DialogActivity$showForceDialog$1.INSTANCE).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                DialogActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Used for any warn other than 1. Confirm reports true and cancel reports false. Because it is
     * cancelable, backing out dismisses it and finishes the activity without invoking the callback
     * at all.
     */
    private final void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("有更新下载完成，是否立即更新").setMessage(getIntent().getStringExtra("content")).setPositiveButton("确定", DialogActivity$showRestartDialog$1.INSTANCE).setNegativeButton("取消", DialogActivity$showRestartDialog$2.INSTANCE).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                DialogActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing warn extra reads as 0, which takes the cancelable restart path.
        if (getIntent().getIntExtra("warn", 0) == 1) {
            showForceDialog();
        } else {
            showRestartDialog();
        }
    }

    @i_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }

        public final void startActivity(Context context, int warn, String content, l<? super Boolean, t> callback) {
            n.d(context, "context");
            n.d(content, "content");
            n.d(callback, "callback");
            // The callback is stored before the launch so it is already set when a button is
            // pressed. It is never reset to null in this code, so it stays referenced after the
            // dialog closes.
            DialogActivity.callback = callback;
            Intent intent = new Intent(context, DialogActivity.class);
            intent.setFlags(268435456);
            intent.putExtra("warn", warn);
            intent.putExtra("content", content);
            context.startActivity(intent);
        }
    }

    /*
     * Click handler for the forced dialog's confirm button. It passes true to the callback
     * DialogActivity stored, if one is set, and then dismisses the dialog.
     */
    @i_2
    static final class DialogActivity$showForceDialog$1 implements DialogInterface.OnClickListener {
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

    /*
     * Click handler for the restart dialog's confirm button. It passes true to DialogActivity's stored
     * callback when present, then dismisses the dialog.
     */
    @i_2
    static final class DialogActivity$showRestartDialog$1 implements DialogInterface.OnClickListener {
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

    /*
     * Click handler for the restart dialog's cancel button. It passes false to DialogActivity's stored
     * callback when present, then dismisses the dialog.
     */
    @i_2
    static final class DialogActivity$showRestartDialog$2 implements DialogInterface.OnClickListener {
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
}
