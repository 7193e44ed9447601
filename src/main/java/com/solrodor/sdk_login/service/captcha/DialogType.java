/*
 * Chooses between a picture code and a phone code for verification.
 */
package com.solrodor.sdk_login.service.captcha;

public enum DialogType {
    /**
     * 图形验证码
     */
    CAPTCHA,
    /**
     * 手机验证码
     */
    PHONE_MESSAGE
}
