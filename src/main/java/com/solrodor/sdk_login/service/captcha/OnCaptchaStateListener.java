package com.solrodor.sdk_login.service.captcha;

/**
 * What happens in the SDK's verify dialog (CaptchaDialogActivity).
 */
public interface OnCaptchaStateListener {
    void onCaptchaClosed();

    void onCaptchaDialogShow();

    void onCaptchaVerifyError(String msg);

    /** verifyType is "slide" for the slide captcha and "sms" for a typed SMS code. */
    void onCaptchaVerifySuccess(String verifyCode, String verifyType);
}
