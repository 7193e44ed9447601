/*
 * Carries the account, device and reply listener for a wrong-password message request, and
 * instances can only be made through the nested Builder because the constructor is private.
 * Builder collects values with chained calls, then build() copies them into a new bean through the
 * static setters, which delegate to the private instance setters. Nothing is validated, so any
 * value left unset stays null.
 */
package com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage;

import com.solrodor.sdk_login.bean.rs.PhoneMessageVerifyRsBean;
import com.solrodor.sdk_login.net.HttpReply;

import java.io.Serializable;

public class WrongPwdSendMessageBean {
    public String account;
    public String device;
    /**
     * Marked transient so Java serialization skips the callback, yet build() still sets it and
     * getListener() returns it.
     */
    public transient HttpReply<PhoneMessageVerifyRsBean> listener;

    private WrongPwdSendMessageBean() {
    }

    /**
     * Can be reused: each build() call makes a fresh bean from the current field values, so later
     * builder calls leave beans already built unchanged.
     */
    public static class Builder implements Serializable {

        public String account;
        public String device;
        public HttpReply<PhoneMessageVerifyRsBean> listener;

        public Builder() {
        }

        public WrongPwdSendMessageBean build() {
            WrongPwdSendMessageBean wrongPwdSendMessageBean = new WrongPwdSendMessageBean();
            WrongPwdSendMessageBean.setListener(wrongPwdSendMessageBean, listener);
            WrongPwdSendMessageBean.setAccount(wrongPwdSendMessageBean, account);
            WrongPwdSendMessageBean.setDevice(wrongPwdSendMessageBean, device);
            return wrongPwdSendMessageBean;
        }

        public Builder builderAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder builderDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder builderHttpReply(HttpReply<PhoneMessageVerifyRsBean> listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Accepts an HttpReply with any type argument and hands it to the typed private setter, so the
     * reply type is not checked at this point.
     */
    public static void setListener(WrongPwdSendMessageBean wrongPwdSendMessageBean, HttpReply listener) {
        wrongPwdSendMessageBean.setListener(listener);
    }

    public static void setAccount(WrongPwdSendMessageBean wrongPwdSendMessageBean, String account) {
        wrongPwdSendMessageBean.setAccount(account);
    }

    public static void setDevice(WrongPwdSendMessageBean wrongPwdSendMessageBean, String device) {
        wrongPwdSendMessageBean.setDevice(device);
    }

    private void setListener(HttpReply<PhoneMessageVerifyRsBean> listener) {
        this.listener = listener;
    }

    private void setAccount(String account) {
        this.account = account;
    }

    private void setDevice(String device) {
        this.device = device;
    }

    public String getAccount() {
        return account;
    }

    public String getDevice() {
        return device;
    }

    public HttpReply<PhoneMessageVerifyRsBean> getListener() {
        return listener;
    }
}
