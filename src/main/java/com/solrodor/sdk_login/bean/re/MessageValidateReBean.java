/*
 * Carries a code, an appid and a device id for a message validation request, with getters and
 * setters.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class MessageValidateReBean implements Serializable {
    public String code;
    public String appid;
    public String deviceId;

    /**
     * Leaves all three fields null, to be filled through the setters or the public fields.
     */
    public MessageValidateReBean() {
    }

    /**
     * Arguments follow the declaration order: code, appid, deviceId.
     */
    public MessageValidateReBean(String code, String appid, String deviceId) {
        this.code = code;
        this.appid = appid;
        this.deviceId = deviceId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
