/*
 * Carries the options for the SDK's own login screen: account type, service strings, device id,
 * prefilled login name, length limits, dialog themes, icon and four custom-view flags. The private
 * constructor and private setters leave Builder.build as the way to fill one. build copies all
 * fifteen Builder fields one for one, and the getters hand them back unchanged. Both the bean and
 * its Builder are Serializable.
 */
package com.solrodor.sdk_login.service.impl;

import java.io.Serializable;

public class CasLoginSdkUIBean implements Serializable {
    /**
     * Each field has a same-named Builder field that build copies here unchanged, including nulls
     * and zeros.
     */
    public String accType;
    public int captchaDialogTheme;
    public int loginIcon;
    public String deviceId;
    public int datePickerDialogTheme;
    public String service;
    public String serviceId;
    /**
     * The two length limits stay 0 unless the Builder sets them; nothing here replaces 0 or checks
     * for negative values.
     */
    public int userNameMaxLength;
    public int passwordMaxLength;
    public String loginName;
    public int bindDeviceDialogTheme;
    /**
     * The four boolean flags default to false when the Builder leaves them alone.
     */
    public boolean isCustomBindDeviceActivity;
    public boolean isCustomVerifyDialog;
    public boolean isCustomLoginLoadingView;
    //是否使用自定义绑定设备加载界面
    public boolean isCustomBindDeviceLoadingView;

    /**
     * Private, so instances come only from Builder.build.
     */
    private CasLoginSdkUIBean() {

    }

    /**
     * Setters are private and used only by build, leaving the public fields as the sole way to
     * change a built bean.
     */
    private void setAccType(String accType) {
        this.accType = accType;
    }

    private void setBindDeviceDialogTheme(int bindDeviceDialogTheme) {
        this.bindDeviceDialogTheme = bindDeviceDialogTheme;
    }

    private void setCaptchaDialogTheme(int captchaDialogTheme) {
        this.captchaDialogTheme = captchaDialogTheme;
    }

    private void setCustomBindDeviceActivity(boolean customBindDeviceActivity) {
        isCustomBindDeviceActivity = customBindDeviceActivity;
    }

    private void setCustomVerifyDialog(boolean customVerifyDialog) {
        isCustomVerifyDialog = customVerifyDialog;
    }

    private void setDatePickerDialogTheme(int datePickerDialogTheme) {
        this.datePickerDialogTheme = datePickerDialogTheme;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setLoginIcon(int icon) {
        this.loginIcon = icon;
    }

    private void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    private void setPasswordMaxLength(int passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    private void setService(String service) {
        this.service = service;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    private void setUserNameMaxLength(int userNameMaxLength) {
        this.userNameMaxLength = userNameMaxLength;
    }

    private void setCustomLoginLoadingView(boolean customLoginLoadingView) {
        isCustomLoginLoadingView = customLoginLoadingView;
    }

    private void setCustomBindDeviceLoadingView(boolean customBindDeviceLoadingView) {
        isCustomBindDeviceLoadingView = customBindDeviceLoadingView;
    }

    /**
     * Getters return the stored values as they are; no defaults are filled in for null strings.
     */
    public String getAccType() {
        return accType;
    }

    public int getBindDeviceDialogTheme() {
        return bindDeviceDialogTheme;
    }

    public int getCaptchaDialogTheme() {
        return captchaDialogTheme;
    }

    public int getDatePickerDialogTheme() {
        return datePickerDialogTheme;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getLoginIcon() {
        return loginIcon;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public String getService() {
        return service;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getUserNameMaxLength() {
        return userNameMaxLength;
    }

    public boolean isCustomBindDeviceActivity() {
        return isCustomBindDeviceActivity;
    }

    public boolean isCustomBindDeviceLoadingView() {
        return isCustomBindDeviceLoadingView;
    }

    public boolean isCustomLoginLoadingView() {
        return isCustomLoginLoadingView;
    }

    public boolean isCustomVerifyDialog() {
        return isCustomVerifyDialog;
    }

    /**
     * Fields left unset keep Java defaults: 0 for ints, false for flags and null for strings.
     */
    public static class Builder implements Serializable {
        public String accType;
        public int captchaDialogTheme;
        public int loginIcon;
        public String deviceId;
        public int datePickerDialogTheme;
        public String service;
        public String serviceId;
        public int userNameMaxLength;
        public int passwordMaxLength;
        public String loginName;
        public int bindDeviceDialogTheme;
        public boolean isCustomBindDeviceActivity;
        public boolean isCustomVerifyDialog;
        public boolean isCustomLoginLoadingView;
        public boolean isCustomBindDeviceLoadingView;

        /**
         * Every builder method returns this, so settings can be chained in any order; a later call
         * for the same field overwrites the earlier one.
         */
        public Builder builderAccType(String accType) {
            this.accType = accType;
            return this;
        }

        public Builder builderBindDeviceDialogTheme(int bindDeviceDialogTheme) {
            this.bindDeviceDialogTheme = bindDeviceDialogTheme;
            return this;
        }

        public Builder builderCustomBindDeviceActivity(boolean customBindDeviceActivity) {
            isCustomBindDeviceActivity = customBindDeviceActivity;
            return this;
        }

        /**
         * The argument, named customLoginDialog, is stored in isCustomVerifyDialog.
         */
        public Builder builderCustomVerifyDialog(boolean customLoginDialog) {
            isCustomVerifyDialog = customLoginDialog;
            return this;
        }

        public Builder builderDatePickerDialogTheme(int datePickerDialogTheme) {
            this.datePickerDialogTheme = datePickerDialogTheme;
            return this;
        }

        public Builder builderDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Sets captchaDialogTheme only; the bind-device and date-picker themes have their own
         * methods.
         */
        public Builder builderDialogTheme(int dialogTheme) {
            this.captchaDialogTheme = dialogTheme;
            return this;
        }

        public Builder builderLoginIcon(int loginIcon) {
            this.loginIcon = loginIcon;
            return this;
        }

        public Builder builderLoginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        /**
         * Stores into passwordMaxLength despite the reversed word order in the method name;
         * builderMaxUserNameLength does the same for userNameMaxLength.
         */
        public Builder builderMaxPasswordLength(int passwordMaxLength) {
            this.passwordMaxLength = passwordMaxLength;
            return this;
        }

        public Builder builderMaxUserNameLength(int userNameMaxLength) {
            this.userNameMaxLength = userNameMaxLength;
            return this;
        }


        /**
         * service and serviceId are separate strings; setting one does not fill the other.
         */
        public Builder builderService(String service) {
            this.service = service;
            return this;
        }

        public Builder builderServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        /**
         * The two loading-view flags are separate: setting one leaves the other false unless it is
         * set too.
         */
        public Builder builderCustomLoginLoadingView(boolean customLoadingView) {
            this.isCustomLoginLoadingView = customLoadingView;
            return this;
        }

        public Builder builderCustomBindDeviceLoadingView(boolean customLoadingView) {
            this.isCustomBindDeviceLoadingView = customLoadingView;
            return this;
        }

        public CasLoginSdkUIBean build() {
            // Each build creates a new bean, so changing the Builder afterwards does not alter
            // beans already built.
            CasLoginSdkUIBean loginSdkUIBean = new CasLoginSdkUIBean();
            loginSdkUIBean.setLoginIcon(this.loginIcon);
            loginSdkUIBean.setServiceId(this.serviceId);
            loginSdkUIBean.setService(this.service);
            loginSdkUIBean.setAccType(this.accType);
            loginSdkUIBean.setDeviceId(this.deviceId);
            loginSdkUIBean.setCaptchaDialogTheme(this.captchaDialogTheme);
            loginSdkUIBean.setLoginName(this.loginName);
            loginSdkUIBean.setBindDeviceDialogTheme(this.bindDeviceDialogTheme);
            loginSdkUIBean.setCustomBindDeviceActivity(this.isCustomBindDeviceActivity);
            loginSdkUIBean.setCustomVerifyDialog(this.isCustomVerifyDialog);
            loginSdkUIBean.setCustomLoginLoadingView(this.isCustomLoginLoadingView);
            loginSdkUIBean.setDatePickerDialogTheme(this.datePickerDialogTheme);
            loginSdkUIBean.setUserNameMaxLength(this.userNameMaxLength);
            loginSdkUIBean.setPasswordMaxLength(this.passwordMaxLength);
            // All fifteen fields are copied, and the setter order has no effect because each
            // setter writes a distinct field.
            loginSdkUIBean.setCustomBindDeviceLoadingView(this.isCustomBindDeviceLoadingView);
            return loginSdkUIBean;
        }
    }
}
