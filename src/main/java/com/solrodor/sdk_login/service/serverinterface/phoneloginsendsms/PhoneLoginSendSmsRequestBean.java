/*
 * Holds the phone number that the verification code is sent to and the listener for the reply. The
 * Builder copies both into a new bean in build(), and the send-SMS wrapper reads them back. The
 * listener can only be set through the builder, while the phone also has a public setter.
 */
package com.solrodor.sdk_login.service.serverinterface.phoneloginsendsms;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

/**
 * 短信发送接口
 */
public class PhoneLoginSendSmsRequestBean extends RequestBean {
    private String phone;
    /**
     * Must be set before sending, since the wrapper calls it directly on both error and response.
     */
    private ServerResponseListener serverResponseListener;

    public static class Builder {
        private String phone;
        private ServerResponseListener serverResponseListener;

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setServerResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        public PhoneLoginSendSmsRequestBean build() {
            PhoneLoginSendSmsRequestBean phoneLoginSendSmsRequestBean = new PhoneLoginSendSmsRequestBean();
            phoneLoginSendSmsRequestBean.setPhone(phone);
            phoneLoginSendSmsRequestBean.setServerResponseListener(serverResponseListener);
            return phoneLoginSendSmsRequestBean;
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    public String getPhone() {
        return phone;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }
}
