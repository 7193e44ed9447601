/*
 * Holds the inputs of one SMS send (phone number, app name, slide code) and the listener that
 * receives the result, built through the nested Builder. The three text fields default to empty
 * strings in both the bean and the builder, so unset values are sent empty rather than null. The
 * listener has no default and stays null unless withServerResponseListener is called. Its setter
 * is private, so the listener can only be attached at build time.
 */
package com.solrodor.sdk_login.service.serverinterface.sendsms;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class SendSmsRequestBean extends RequestBean {


    private String phoneNum = "";
    private String appName = "";
    private String slideCode = "";


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }


    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }


    public void setSlideCode(String slideCode) {
        this.slideCode = slideCode;
    }

    public String getSlideCode() {
        return slideCode;
    }


    private ServerResponseListener serverResponseListener;


    /**
     * Private, so only Builder.build can attach the listener.
     */
    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }

    /**
     * Each with-method overwrites the previous value and returns the builder for chaining; passing
     * null stores null over the empty-string default.
     */
    public static class Builder {

        private String phoneNum = "";
        private String appName = "";
        private String slideCode = "";


        private ServerResponseListener serverResponseListener;


        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
            return this;
        }

        public Builder withSlideCode(String slideCode) {
            this.slideCode = slideCode;
            return this;
        }

        public Builder withServerResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        /**
         * Copies the builder's current values into a new bean, so one builder can produce several
         * beans, and later changes to the builder leave beans already built unchanged.
         */
        public SendSmsRequestBean build() {
            SendSmsRequestBean sendSmsRequestBean = new SendSmsRequestBean();
            sendSmsRequestBean.setAppName(appName);
            sendSmsRequestBean.setPhoneNum(phoneNum);
            sendSmsRequestBean.setSlideCode(slideCode);
            sendSmsRequestBean.setServerResponseListener(serverResponseListener);
            return sendSmsRequestBean;
        }
    }
}
