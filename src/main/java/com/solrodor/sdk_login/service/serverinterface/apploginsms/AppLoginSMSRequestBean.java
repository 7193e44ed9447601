/*
 * Holds the input of an SMS-code app login request together with the listener that receives the
 * server reply. The nested Builder collects the values, and build() copies them into a new bean.
 * Outside code reads them through getters, because the setters are private and only the public
 * static assign helpers reach them. verifyCode starts as an empty string in both the Builder and
 * the bean, while every other field stays null unless set.
 */
package com.solrodor.sdk_login.service.serverinterface.apploginsms;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class AppLoginSMSRequestBean extends RequestBean {

    /**
     * Empty by default, so a bean built without a verify code still sends "" as the code and as
     * the requestId header. It is null only if null is passed in.
     */
    private String verifyCode = "";
    private String service;
    private ServerResponseListener serverResponseListener;
    private String phone;
    private String account;
    private String deviceId;

    /**
     * Each of these static helpers writes one field through the matching private setter; build()
     * uses them to fill the new instance.
     */
    public static void bindResponseListener(AppLoginSMSRequestBean self, ServerResponseListener serverResponseListener) {
        self.setServerResponseListener(serverResponseListener);
    }

    public static void assignDeviceId(AppLoginSMSRequestBean self, String deviceId) {
        self.setDeviceId(deviceId);
    }

    public static void assignService(AppLoginSMSRequestBean self, String service) {
        self.setService(service);
    }

    public static void assignPhone(AppLoginSMSRequestBean self, String phone) {
        self.setPhone(phone);
    }

    public static void assignVerifyCode(AppLoginSMSRequestBean self, String verifyCode) {
        self.setVerifyCode(verifyCode);
    }

    public static void assignAccount(AppLoginSMSRequestBean self, String account) {
        self.setAccount(account);
    }

    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setService(String service) {
        this.service = service;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    private void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private void setAccount(String account) {
        this.account = account;
    }

    /**
     * Each with method stores one value and returns the same builder, so calls can be chained in
     * any order before build().
     */
    public static class Builder {

        private String verifyCode = "";
        private String service;
        private ServerResponseListener serverResponseListener;
        private String phone;
        private String account;
        private String deviceId;

        public Builder withResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        public Builder withAccount(String account) {
            this.account = account;
            return this;
        }

        /**
         * Copies all six builder fields into a new bean. The builder keeps its values, so calling
         * build() again gives a second bean with the same contents.
         */
        public AppLoginSMSRequestBean build() {
            AppLoginSMSRequestBean result = new AppLoginSMSRequestBean();
            AppLoginSMSRequestBean.assignAccount(result, this.account);
            AppLoginSMSRequestBean.assignDeviceId(result, this.deviceId);
            AppLoginSMSRequestBean.assignService(result, this.service);
            AppLoginSMSRequestBean.assignPhone(result, this.phone);
            AppLoginSMSRequestBean.bindResponseListener(result, this.serverResponseListener);
            AppLoginSMSRequestBean.assignVerifyCode(result, this.verifyCode);
            return result;
        }

        public Builder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withService(String service) {
            this.service = service;
            return this;
        }

        public Builder withPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder withVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }

    public String getService() {
        return service;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
