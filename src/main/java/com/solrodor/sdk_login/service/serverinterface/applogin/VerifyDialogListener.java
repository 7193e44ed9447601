package com.solrodor.sdk_login.service.serverinterface.applogin;

import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;

/**
 * Told by the login service when a verify step (slide captcha or SMS code) opens, must refresh or
 * may close, and what the SDK's own verify dialog does. captchaFlag: true slide, false SMS.
 */
public interface VerifyDialogListener {
    void needVerifyDialog(boolean captchaFlag, AppLoginRsBean appLoginRsBean);

    void needRefreshVerifyDialog(boolean captchaFlag, AppLoginRsBean appLoginRsBean);

    void needHideVerifyDialog(AppLoginRsBean appLoginRsBean);

    void sdkDefaultVerifyDialogShow();

    void sdkDefaultVerifyDialogClosed();

    void sdkDefaultCaptchaSlideError();
}
