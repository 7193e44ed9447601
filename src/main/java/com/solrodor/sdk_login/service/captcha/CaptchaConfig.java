/*
 * Carries the settings a captcha dialog needs: theme, environment, typed account, device id and
 * whether a picture or phone code is asked for. The nested Builder collects the values, and build
 * copies them through the private setters into a new config. isUseOldApi instead reads the
 * CasLoginSdk singleton's init bean at call time, so its answer follows whatever bean the SDK
 * holds at that moment.
 */
package com.solrodor.sdk_login.service.captcha;

public class CaptchaConfig implements java.io.Serializable {
    /**
     * 验证码样式
     */
    public int captchaDialogTheme;
    /**
     * 验证码运行环境
     */
    public CaptchaEnv captchaEnv;
    /**
     * 输入的登陆账号
     */
    public String account;
    /**
     * 当前设备码
     */
    public String deviceId;
    /**
     * 验证类型
     */
    public DialogType dialogType;

    /**
     * The SDK was set up for the old API (no key exchange): supplier captcha pages, no SMS switch.
     */
    public boolean isUseOldApi() {
        com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean initBean =
                com.solrodor.sdk_login.service.impl.CasLoginSdk.getInstance().getCasLoginSdkInitBean();
        // Before CasLoginSdk.init has stored a bean, this returns false. Afterwards it is true
        // exactly when the bean was built with kex false, since getUserOlderApi negates kex.
        return initBean != null && initBean.getUserOlderApi();
    }

    /**
     * 设置输入登陆账号
     *
     * @param account 登陆账号
     */
    private void setAccount(String account) {
        // The five private setters are called only from Builder.build; the public fields can still
        // be written directly.
        this.account = account;
    }

    /**
     * 设置验证码样式
     *
     * @param captchaDialogTheme 验证码样式
     */
    private void setCaptchaDialogTheme(int captchaDialogTheme) {
        this.captchaDialogTheme = captchaDialogTheme;
    }

    /**
     * 设置验证码运行环境
     *
     * @param captchaEnv ENV环境
     */
    private void setCaptchaEnv(CaptchaEnv captchaEnv) {
        this.captchaEnv = captchaEnv;
    }

    /**
     * 设置当前设备码
     *
     * @param deviceId 当前设备码
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 设置是手机验证码还是图形验证码
     *
     * @param dialogType 手机验证码还是图形验证码类型
     */
    private void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public String getAccount() {
        return account;
    }

    public int getCaptchaDialogTheme() {
        return captchaDialogTheme;
    }

    public CaptchaEnv getCaptchaEnv() {
        return captchaEnv;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    /**
     * Unset fields keep Java defaults: theme 0, and null for environment, account, device id and
     * dialog type; nothing here checks them.
     */
    public static class Builder {
        /**
         * 验证码样式
         */
        public int captchaDialogTheme;
        /**
         * 验证码运行环境
         */
        public CaptchaEnv captchaEnv;
        /**
         * 输入的登陆账号
         */
        public String account;
        /**
         * 当前设备码
         */
        public String deviceId;
        /**
         * 验证类型
         */
        public DialogType dialogType;

        /**
         * 输入登陆账号
         *
         * @param account 登陆账号
         */
        public Builder builderAccount(String account) {
            this.account = account;
            // Each builder method returns this, so calls can be chained.
            return this;
        }

        /**
         * 设置验证码样式
         *
         * @param captchaDialogTheme 验证码样式
         */
        public Builder builderCaptchaDialogTheme(int captchaDialogTheme) {
            this.captchaDialogTheme = captchaDialogTheme;
            return this;
        }

        /**
         * 验证码运行环境
         *
         * @param captchaEnv ENV环境
         */
        public Builder builderCaptchaEnv(CaptchaEnv captchaEnv) {
            this.captchaEnv = captchaEnv;
            return this;
        }

        /**
         * 当前设备码
         *
         * @param deviceId 当前设备码
         */
        public Builder builderDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * 设置是手机验证码还是图形验证码
         *
         * @param dialogType 手机验证码还是图形验证码类型
         */
        public Builder builderDialogType(DialogType dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        /**
         * 构建配置
         *
         * @return CaptchaConfig
         */
        public CaptchaConfig build() {
            // Every build makes a fresh config, so later Builder changes never reach configs
            // already built, and one Builder can yield several configs.
            CaptchaConfig captchaConfig = new CaptchaConfig();
            captchaConfig.setCaptchaDialogTheme(this.captchaDialogTheme);
            captchaConfig.setCaptchaEnv(this.captchaEnv);
            captchaConfig.setAccount(this.account);
            captchaConfig.setDeviceId(this.deviceId);
            // All five Builder fields are copied, and a null dialog type or environment is passed
            // on as null.
            captchaConfig.setDialogType(this.dialogType);
            return captchaConfig;
        }
    }
}
