/*
 * Carries the carrier-login request fields: service, app id, device, ticket, phone mask, login
 * type and code challenge. With no accessors, the constructor alone fills them.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class SIMCardLoginReBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String service;
    private String sdkAppid;
    private String device;
    private String ticket;
    private String phoneMask;
    private String loginType;
    private String code_challenge;

    /**
     * Takes seven Strings in a fixed order, so a call that swaps two of them compiles and stores
     * each value in the other field.
     */
    public SIMCardLoginReBean(String service, String sdkAppid, String device, String ticket, String phoneMask, String loginType, String code_challenge) {
        this.service = service;
        this.sdkAppid = sdkAppid;
        this.device = device;
        this.ticket = ticket;
        this.phoneMask = phoneMask;
        this.loginType = loginType;
        this.code_challenge = code_challenge;
    }
}
