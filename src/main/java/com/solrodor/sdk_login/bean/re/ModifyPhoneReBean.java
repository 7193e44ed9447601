/*
 * Carries a code, a phone value, an appid and a device for a modify phone request, with plain
 * getters and setters and no checks.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class ModifyPhoneReBean implements Serializable {
    public String code;
    public String phone;
    public String appid;
    public String device;

    /**
     * Leaves all four fields null, to be filled through the setters or the public fields.
     */
    public ModifyPhoneReBean() {
    }

    /**
     * Arguments follow the declaration order: code, phone, appid, device. Every value is stored as
     * given, including null.
     */
    public ModifyPhoneReBean(String code, String phone, String appid, String device) {
        this.code = code;
        this.phone = phone;
        this.appid = appid;
        this.device = device;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
