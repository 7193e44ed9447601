/*
 * Carries a phone-number login request with username, verification code, service, device, login
 * type and code challenge. The class has no accessors, so the constructor is the only place these
 * fields are set.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class PhoneLoginReBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String verifyCode;
    private String service;
    private String device;
    private String loginType;
    private String code_challenge;

    /**
     * The userName argument is stored in the username field.
     */
    public PhoneLoginReBean(String userName, String verifyCode, String service, String device, String loginType, String code_challenge) {
        this.username = userName;
        this.verifyCode = verifyCode;
        this.service = service;
        this.device = device;
        this.loginType = loginType;
        this.code_challenge = code_challenge;
    }
}
