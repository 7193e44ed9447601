/*
 * Holds the inputs of one app login call: user name, password, verify code, country code, device
 * id, the two flags, the request id headers and the listener that gets the server reply. Callers
 * fill a Builder and call build(). build() creates an empty bean and copies each Builder field
 * into it through the public static setters, which call the private instance setters.
 * AppLoginWrapper then reads the bean through the getters. Every field is also public, so it can
 * still be written directly after build.
 */
package com.solrodor.sdk_login.service.serverinterface.applogin;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class AppLoginRequestBean extends RequestBean {
    public String deviceId;
    public boolean autoLogin;
    public String userName;
    public String password;
    public String verifyCode;
    public String countryCode;
    public boolean rememberMe;
    public ServerResponseListener listener;
    /**
     * These start as an empty string, not null, so an unset request id still gives AppLoginWrapper
     * a header value. autoLogin and rememberMe start false, and the other strings start null.
     */
    public String requestId = "";
    public String requestIdType = "";

    /**
     * Each setter returns this, so calls chain; they may come in any order or be repeated, and the
     * last value wins. build() may be called more than once, each time giving a new bean with the
     * current values.
     */
    public static class Builder {
        public String deviceId;
        public boolean autoLogin;
        public String userName;
        public String password;
        public String verifyCode;
        public String countryCode;
        public boolean rememberMe;
        public ServerResponseListener listener;
        /**
         * These have the same empty-string defaults as the bean, so build() copies an empty string
         * when setRequestId or setRequestIdType is never called.
         */
        public String requestId = "";
        public String requestIdType = "";

        public Builder setListener(ServerResponseListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        /**
         * The copy order does not matter because each copy targets a different field. Example: new
         * Builder().setUserName("u").setPassword("p").build() gives userName "u", password "p",
         * both flags false, requestId "" and null deviceId, verifyCode, countryCode and listener.
         */
        public AppLoginRequestBean build() {
            AppLoginRequestBean appLoginRequestBean = new AppLoginRequestBean();
            AppLoginRequestBean.setDeviceId(appLoginRequestBean, deviceId);
            AppLoginRequestBean.setRememberMe(appLoginRequestBean, rememberMe);
            AppLoginRequestBean.setCountryCode(appLoginRequestBean, countryCode);
            AppLoginRequestBean.setPassword(appLoginRequestBean, password);
            AppLoginRequestBean.setVerifyCode(appLoginRequestBean, verifyCode);
            AppLoginRequestBean.setUserName(appLoginRequestBean, userName);
            AppLoginRequestBean.setAutoLogin(appLoginRequestBean, autoLogin);
            AppLoginRequestBean.setListener(appLoginRequestBean, listener);
            AppLoginRequestBean.setRequestId(appLoginRequestBean, requestId);
            AppLoginRequestBean.setRequestIdType(appLoginRequestBean, requestIdType);
            return appLoginRequestBean;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setRememberMe(boolean rememberMe) {
            this.rememberMe = rememberMe;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setRequestIdType(String requestIdType) {
            this.requestIdType = requestIdType;
            return this;
        }
    }

    /**
     * The Builder reaches the private instance setters through these static forwarders. Each
     * passes its value to the given bean, so a null bean ends in a NullPointerException.
     */
    public static void setListener(AppLoginRequestBean bean, ServerResponseListener listener) {
        bean.setListener(listener);
    }

    public static void setDeviceId(AppLoginRequestBean bean, String deviceId) {
        bean.setDeviceId(deviceId);
    }

    public static void setRememberMe(AppLoginRequestBean bean, boolean rememberMe) {
        bean.setRememberMe(rememberMe);
    }

    public static void setCountryCode(AppLoginRequestBean bean, String countryCode) {
        bean.setCountryCode(countryCode);
    }

    public static void setAutoLogin(AppLoginRequestBean bean, boolean autoLogin) {
        bean.setAutoLogin(autoLogin);
    }

    public static void setPassword(AppLoginRequestBean bean, String password) {
        bean.setPassword(password);
    }

    public static void setVerifyCode(AppLoginRequestBean bean, String verifyCode) {
        bean.setVerifyCode(verifyCode);
    }

    public static void setUserName(AppLoginRequestBean bean, String userName) {
        bean.setUserName(userName);
    }

    public static void setRequestId(AppLoginRequestBean bean, String requestId) {
        bean.setRequestId(requestId);
    }

    public static void setRequestIdType(AppLoginRequestBean bean, String requestIdType) {
        bean.setRequestIdType(requestIdType);
    }

    /**
     * Only the static forwarders above call these.
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    private void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    private void setListener(ServerResponseListener listener) {
        this.listener = listener;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void setRequestIdType(String requestIdType) {
        this.requestIdType = requestIdType;
    }

    /**
     * AppLoginWrapper reads these when it builds the body, the headers and the callbacks.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPassword() {
        return password;
    }

    public ServerResponseListener getListener() {
        return listener;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestIdType() {
        return requestIdType;
    }

    /**
     * The two flags are exposed here, but AppLoginWrapper leaves them out of the request body.
     */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }
}
