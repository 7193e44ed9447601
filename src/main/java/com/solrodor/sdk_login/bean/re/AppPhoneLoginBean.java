/*
 * Describes a phone-number login, with a password or a verification code, plus the callback that
 * should receive the login result. Callers must build it through Builder, because the constructor
 * and the setters for account type, device, service and callback are private. The phone number and
 * code keep public setters, so they can still change after build. Each build call creates a new
 * bean from the builder's current values, so one builder can produce several beans.
 */
package com.solrodor.sdk_login.bean.re;

import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.net.HttpReply;

import java.io.Serializable;

// 手机号码密码登录
public class AppPhoneLoginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /*手机号码*/
    private String phoneNum;
    /*密码/验证码*/
    private String verifyCode = "";
    private String service;
    /*账号类型*/
    private String acctype;
    /*设备*/
    private String deviceId;
    /*请求回调*/
    private HttpReply<AppLoginRsBean> httpReply;

    private AppPhoneLoginBean() {
    }

    /**
     * Private so account type, device, callback and service are fixed once build has set them.
     */
    private void setAcctype(String acctype) {
        this.acctype = acctype;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setHttpReply(HttpReply<AppLoginRsBean> httpReply) {
        this.httpReply = httpReply;
    }

    private void setService(String service) {
        this.service = service;
    }

    public String getAcctype() {
        return acctype;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HttpReply<AppLoginRsBean> getHttpReply() {
        return httpReply;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getService() {
        return service;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Collects values through chained builder* calls, each storing one value and returning this
     * builder; fields never set stay null, except verifyCode, which stays "".
     */
    public static class Builder {

        private String phoneNum;
        private String verifyCode = "";
        private String service;
        private String acctype;
        private String deviceId;
        private HttpReply<AppLoginRsBean> httpReply;

        /**
         * Copies every builder field onto a fresh bean; later changes to the builder do not reach
         * beans already built.
         */
        public AppPhoneLoginBean build() {
            AppPhoneLoginBean appPhoneLoginBean = new AppPhoneLoginBean();
            appPhoneLoginBean.setAcctype(acctype);
            appPhoneLoginBean.setDeviceId(deviceId);
            appPhoneLoginBean.setHttpReply(httpReply);
            appPhoneLoginBean.setService(service);
            appPhoneLoginBean.setVerifyCode(verifyCode);
            appPhoneLoginBean.setPhoneNum(phoneNum);
            return appPhoneLoginBean;
        }

        public Builder builderAcctype(String acctype) {
            this.acctype = acctype;
            return Builder.this;
        }

        public Builder builderDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return Builder.this;
        }

        public Builder builderHttpReply(HttpReply<AppLoginRsBean> httpReply) {
            this.httpReply = httpReply;
            return Builder.this;
        }

        public Builder builderPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
            return Builder.this;
        }

        public Builder builderService(String service) {
            this.service = service;
            return Builder.this;
        }

        public Builder builderVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return Builder.this;
        }
    }
}
