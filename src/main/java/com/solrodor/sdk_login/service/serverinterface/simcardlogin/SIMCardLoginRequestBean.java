/*
 * Carries the inputs of a SIM-card login (service, sdk app id, device id, ticket, phone mask) and
 * the listener for its outcome, made through the nested Builder. Unlike the SMS bean, no field has
 * a default, so anything the builder is not given stays null. Device id, service and listener have
 * private setters and are set only by build. App id, ticket and phone mask keep public setters and
 * can still change after building.
 */
package com.solrodor.sdk_login.service.serverinterface.simcardlogin;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class SIMCardLoginRequestBean extends RequestBean {

    private String service;
    private String sdkAppid;
    private String deviceId;
    private String ticket;
    /**
     * Sent in the login body, and after a response saved by SIMCardLoginWrapper as the current
     * phone number that ChooseAccountActivity displays.
     */
    private String phoneMask;


    private ServerResponseListener serverResponseListener;

    /**
     * Private: only Builder.build sets this, so the device id is fixed once the bean exists.
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    private void setService(String service) {
        this.service = service;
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

    public void setSdkAppid(String sdkAppid) {
        this.sdkAppid = sdkAppid;
    }

    public String getSdkAppid() {
        return sdkAppid;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public void setPhoneMask(String phoneMask) {
        this.phoneMask = phoneMask;
    }

    public String getPhoneMask() {
        return phoneMask;
    }

    /**
     * Chainable builder; each with-method replaces the earlier value for its field.
     */
    public static class Builder {
        private String service;

        private String sdkAppid;
        private String deviceId;
        private String ticket;
        private String phoneMask;

        private ServerResponseListener serverResponseListener;


        public Builder withSdkAppid(String sdkAppid) {
            this.sdkAppid = sdkAppid;
            return this;
        }

        public Builder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withServerResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        public Builder withService(String service) {
            this.service = service;
            return this;
        }

        public Builder withTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder withPhoneMask(String phoneMask) {
            this.phoneMask = phoneMask;
            return this;
        }

        /**
         * Copies all six builder values into a fresh bean; the order of the setter calls does not
         * matter because each one writes a separate field.
         */
        public SIMCardLoginRequestBean build() {
            SIMCardLoginRequestBean simCardLoginRequestBean = new SIMCardLoginRequestBean();
            simCardLoginRequestBean.setDeviceId(deviceId);
            simCardLoginRequestBean.setService(service);
            simCardLoginRequestBean.setServerResponseListener(serverResponseListener);
            simCardLoginRequestBean.setPhoneMask(phoneMask);
            simCardLoginRequestBean.setSdkAppid(sdkAppid);
            simCardLoginRequestBean.setTicket(ticket);

            return simCardLoginRequestBean;
        }
    }
}
