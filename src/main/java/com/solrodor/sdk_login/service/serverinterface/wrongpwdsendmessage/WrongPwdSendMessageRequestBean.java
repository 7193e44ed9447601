/*
 * Holds the request fields for a wrong-password message call: account, app id, device and a type
 * string, plus a response listener. Instances come only from the nested Builder, whose build()
 * copies each builder field through the private setters into a new object. It extends RequestBean,
 * and the wrapper serializes it as the JSON body of its POST and calls its listener with the
 * result.
 */
package com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

import java.io.Serializable;

public class WrongPwdSendMessageRequestBean extends RequestBean implements Serializable {
    /**
     * Transient, so Java serialization leaves it out, but the wrapper reads it through
     * getListener() to report success or failure, so it must be set before the request runs.
     */
    public transient ServerResponseListener listener;

    public static class Builder implements Serializable {
        public String account;
        public String appId;
        public String device;
        public ServerResponseListener listener;
        /**
         * Any string is accepted here, including null; the wrapper declares the constants SMS_TYPE
         * and SFIM_TYPE.
         */
        public String type;

        public Builder() {
        }

        /**
         * Builder fields that were never set pass through as null, and the builder can be reused
         * to make further independent requests.
         */
        public WrongPwdSendMessageRequestBean build() {
            WrongPwdSendMessageRequestBean wrongPwdSendMessageRequestBean = new WrongPwdSendMessageRequestBean();
            wrongPwdSendMessageRequestBean.setListener(listener);
            wrongPwdSendMessageRequestBean.setAccount(account);
            wrongPwdSendMessageRequestBean.setAppId(appId);
            wrongPwdSendMessageRequestBean.setDevice(device);
            wrongPwdSendMessageRequestBean.setType(type);
            return wrongPwdSendMessageRequestBean;
        }

        public Builder builderAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder builderAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder builderDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder builderResponseListener(ServerResponseListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder builderType (String type){
            this.type=type;
            return this;
        }
    }

    public String account;
    public String appId;
    public String device;
    public String type;

    private WrongPwdSendMessageRequestBean() {
    }

    private void setListener(ServerResponseListener listener) {
        this.listener = listener;
    }

    private void setAccount(String account) {
        this.account = account;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setDevice(String device) {
        this.device = device;
    }
    private void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getAppId() {
        return appId;
    }

    public String getDevice() {
        return device;
    }

    public ServerResponseListener getListener() {
        return listener;
    }

    public String getType() {
        return type;
    }
}
