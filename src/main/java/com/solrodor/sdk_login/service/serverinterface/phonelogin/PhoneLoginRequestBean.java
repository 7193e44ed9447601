/*
 * Carries the parameters of the SMS verification-code login: phone number, device, service entry
 * URL, the code the user entered, and the listener for the reply. A Builder gathers them, and
 * build() copies each one into a new bean, nulls included. The login wrapper reads them through
 * the getters. Only the listener setter is private, so the other fields can still be changed on
 * the bean after it is built.
 */
package com.solrodor.sdk_login.service.serverinterface.phonelogin;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

/**
 * 验证码登录接口
 */
public class PhoneLoginRequestBean extends RequestBean {
    private String phone;
    /**
     * Passed unchanged into the login request body, together with phone, verifyCode and service.
     */
    private String device;
    private String service;
    private String verifyCode;
    /**
     * Must be non-null when the request is sent, since the wrapper calls onSuccess or onError on
     * it directly.
     */
    private ServerResponseListener serverResponseListener;

    /**
     * Every field starts null and nothing is checked, so a value that was never set stays null in
     * the built bean.
     */
    public static class Builder {
        private String phone;//手机号
        private String device;
        private String service;//业务入口url
        private String verifyCode;//验证码
        private ServerResponseListener serverResponseListener;

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder setService(String service) {
            this.service = service;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setServerResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        public PhoneLoginRequestBean build() {
            PhoneLoginRequestBean simCardLoginRequestBean = new PhoneLoginRequestBean();
            simCardLoginRequestBean.setPhone(phone);
            simCardLoginRequestBean.setDevice(device);
            simCardLoginRequestBean.setService(service);
            simCardLoginRequestBean.setVerifyCode(verifyCode);
            simCardLoginRequestBean.setServerResponseListener(serverResponseListener);
            return simCardLoginRequestBean;
        }

    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setService(String service) {
        this.service = service;
    }


    /**
     * Private, so the listener can only be supplied through the builder.
     */
    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    public String getPhone() {
        return phone;
    }

    public String getDevice() {
        return device;
    }

    public String getService() {
        return service;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
