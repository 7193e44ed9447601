/*
 * Describes an SMS-code login with a phone number, plus the callback that should receive the login
 * result. It follows the same Builder pattern as the phone-and-password bean: the constructor and
 * the setters for device, callback and service are private, so only Builder can fill them. Phone
 * and code keep public setters and can still change later.
 */
package com.solrodor.sdk_login.bean.re;

import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.net.HttpReply;

import java.io.Serializable;

// 手机号码短信登录
public class PhoneMessageLoginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /*手机号码*/
    private String phone;
    /*验证码*/
    private String verifyCode;
    private String service;
    /*设备*/
    private String deviceId;
    /*请求回调*/
    private HttpReply<AppLoginRsBean> httpReply;

    private PhoneMessageLoginBean() {
    }

    /**
     * Private so device, callback and service cannot change once build has set them.
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setHttpReply(HttpReply<AppLoginRsBean> httpReply) {
        this.httpReply = httpReply;
    }

    private void setService(String service) {
        this.service = service;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HttpReply<AppLoginRsBean> getHttpReply() {
        return httpReply;
    }

    public String getPhone() {
        return phone;
    }

    public String getService() {
        return service;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Each builder* method stores one value and returns this builder so calls can chain; values
     * never set reach the bean as null.
     */
    public static class Builder {

        private String phone;
        private String verifyCode;
        private String service;
        private String deviceId;
        private HttpReply<AppLoginRsBean> httpReply;

        /**
         * Makes a new bean on each call and copies the builder's current values into it; the order
         * of the setter calls does not affect the result.
         */
        public PhoneMessageLoginBean build() {
            PhoneMessageLoginBean phoneMessageLoginBean = new PhoneMessageLoginBean();
            phoneMessageLoginBean.setPhone(phone);
            phoneMessageLoginBean.setVerifyCode(verifyCode);
            phoneMessageLoginBean.setDeviceId(deviceId);
            phoneMessageLoginBean.setHttpReply(httpReply);
            phoneMessageLoginBean.setService(service);
            return phoneMessageLoginBean;
        }

        public Builder builderDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder builderHttpReply(HttpReply<AppLoginRsBean> httpReply) {
            this.httpReply = httpReply;
            return this;
        }

        public Builder builderPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder builderService(String service) {
            this.service = service;
            return this;
        }

        public Builder builderVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }
    }
}
