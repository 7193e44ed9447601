/*
 * Shows the verify dialog and relays what happens in it: showCaptchaDialog registers a receiver
 * for the dialog's broadcasts, then starts CaptchaDialogActivity with the config, and the receiver
 * maps each action to a listener call. The show flag and the receiver are shared state, set by the
 * show broadcast and cleared together in release. Hide and refresh requests go the other way as
 * package-limited broadcasts.
 */
package com.solrodor.sdk_login.service.captcha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrodor.sdk_login.service.captcha.process.CaptchaDialogActivity;
import com.solrodor.sdk_login.service.impl.CasLoginSdk;

/**
 * Opens CaptchaDialogActivity for one config and turns the broadcasts it sends into
 * OnCaptchaStateListener calls; hide and refresh go back to the dialog as broadcasts.
 */
public class CaptchaUIHandler {
    private final CaptchaConfig config;
    private final OnCaptchaStateListener listener;
    private final Context context;
    /**
     * True from the dialog's show broadcast until release runs, whether from a close broadcast or
     * hideCaptchaDialog.
     */
    private boolean show;
    private BroadcastReceiver receiver;

    public CaptchaUIHandler(CaptchaConfig config, OnCaptchaStateListener listener) {
        this.config = config;
        this.listener = listener;
        this.context = CasLoginSdk.getInstance().getCasLoginSdkInitBean().getContext();
    }

    public void showCaptchaDialog() {
        // The receiver is registered before startActivity so the dialog's first show broadcast
        // already has someone to hear it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the verify branches read values from this extra; the show and close
                // branches never touch it.
                Bundle bundle = intent.getBundleExtra("bundle_action");
                String action = intent.getAction();
                if ("action.show.dialog".equals(action)) {
                    show = true;
                    listener.onCaptchaDialogShow();
                } else if ("action.btn.close.part".equals(action) || "action.btn.close.message.part".equals(action)) {
                    // Release runs first, so show is already false and the receiver gone when
                    // onCaptchaClosed is called.
                    release();
                    listener.onCaptchaClosed();
                } else if ("action.captcha_verify_success".equals(action)) {
                    listener.onCaptchaVerifySuccess(bundle.getString("params"), "slide");
                } else if ("action.btn.check".equals(action)) {
                    listener.onCaptchaVerifySuccess(bundle.getString("verifyCode"), "sms");
                } else if ("action.captcha_verify_error".equals(action)) {
                    listener.onCaptchaVerifyError(bundle.getString("message"));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"action.show.dialog", "action.btn.close.part", "action.btn.close.message.part",
                "action.captcha_verify_success", "action.btn.check", "action.captcha_verify_error"}) {
            filter.addAction(action);
        }
        // From Android 13 a receiver registered at runtime for app broadcasts must state whether
        // it is exported; NOT_EXPORTED keeps other apps from sending these actions to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("captchaConfig", config);
        Intent intent = new Intent(context, CaptchaDialogActivity.class)
                .putExtra("captchaBundle", bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isShow() {
        return show;
    }

    public void hideCaptchaDialog() {
        // Hiding from this side releases without calling onCaptchaClosed; that call comes only
        // from the dialog's own close buttons.
        send(CaptchaDialogActivity.ACTION_HIDE_CAPTCHA);
        release();
    }

    public void refreshCaptchaView() {
        send(CaptchaDialogActivity.ACTION_REFRESHCAPTCHAVIEW);
    }

    public void refreshSendMessageView() {
        send(CaptchaDialogActivity.ACTION_REFRESHMSGVIEW);
    }

    private void send(String action) {
        // setPackage keeps the broadcast inside this app, where the dialog listens for it.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    private void release() {
        show = false;
        // The null check turns a second release, such as a close broadcast followed by
        // hideCaptchaDialog, into a no-op.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
