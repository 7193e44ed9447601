/*
 * Names the environment a captcha runs in: development, SIT or production.
 */
package com.solrodor.sdk_login.service.captcha;

public enum CaptchaEnv {
    /**
     * 开发环境
     */
    DEV,
    /**
     * SIT
     */
    SIT,
    /**
     * 生产环境
     */
    PRODUCT
}
