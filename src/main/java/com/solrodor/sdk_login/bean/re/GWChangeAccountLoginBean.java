/*
 * Holds the request for switching to another account: the target account id and the device info,
 * both set and read through plain accessors.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class GWChangeAccountLoginBean implements Serializable {
    /**
     * targetAccountId	账号id	String
     * device	设备信息	String
     */
    private String targetAccountId;
    /**
     * Both fields stay null until their setters run.
     */
    private String device;

    public String getDevice() {
        return device;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }
}
