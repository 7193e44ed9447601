/*
 * Carries the fields of an SMS-code login request as a mutable bean: the constructor fills all of
 * them except the password, and getters and setters read or change them one by one.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 短信登录
public class AppLoginSMSReBean implements Serializable {

    private String username;
    private String type;
    private String service;
    private String device;
    private String verifyCode;
    private String loginType;
    private String password = "";



    public AppLoginSMSReBean() {
    }

    /**
     * Parameter order differs from field order: service comes second and type third, so a caller
     * that swaps them stores each value in the other field without any error.
     */
    public AppLoginSMSReBean(String username, String service, String type, String device, String verifyCode,String loginType) {
        this.username = username;
        this.type = type;
        this.service = service;
        this.device = device;
        this.verifyCode = verifyCode;
        this.loginType = loginType;
    }

    /**
     * The "acctype" accessor pair shares the type field with getType/setType, so a write through
     * either setter is seen by both getters.
     */
    public String getAcctype() {
        return type;
    }

    public String getDevice() {
        return device;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getService() {
        return service;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setAcctype(String acctype) {
        this.type = acctype;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

}
