/*
 * Describes a login through the SIM card's carrier, needing only a service, a device id and the
 * result callback. All three setters are private and the constructor too, so values go in only
 * through Builder and cannot change after build.
 */
package com.solrodor.sdk_login.bean.re;

import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.net.HttpReply;

import java.io.Serializable;

// SIM卡运营商登录
public class SIMCardLoginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String service;
    /*设备*/
    private String deviceId;
    /*请求回调*/
    private HttpReply<AppLoginRsBean> httpReply;

    /**
     * Private so instances come only from Builder.build.
     */
    private SIMCardLoginBean() {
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

    public String getDeviceId() {
        return deviceId;
    }

    public HttpReply<AppLoginRsBean> getHttpReply() {
        return httpReply;
    }

    public String getService() {
        return service;
    }

    /**
     * Holds values until build copies them onto a new bean; any value not set stays null, and
     * reusing the builder gives beans sharing the same values.
     */
    public static class Builder {

        private String service;
        private String deviceId;
        private HttpReply<AppLoginRsBean> httpReply;

        public SIMCardLoginBean build() {
            SIMCardLoginBean simCardLoginBean = new SIMCardLoginBean();
            simCardLoginBean.setDeviceId(deviceId);
            simCardLoginBean.setHttpReply(httpReply);
            simCardLoginBean.setService(service);
            return simCardLoginBean;
        }

        public Builder builderDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder builderHttpReply(HttpReply<AppLoginRsBean> httpReply) {
            this.httpReply = httpReply;
            return this;
        }

        public Builder builderService(String service) {
            this.service = service;
            return this;
        }
    }
}
