/*
 * Serializable request for a username-and-password login. All five fields are public and set
 * together by the one constructor, with verifyCode, device and type sent alongside the
 * credentials.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 账号密码登录；password 为 RSA 加密后的密文
public class AppLoginReBean implements Serializable {
    public String username;
    public String password;
    public String verifyCode;
    public String device;
    public String type;

    public AppLoginReBean(String username, String password, String verifyCode, String device, String type) {
        this.username = username;
        this.password = password;
        this.verifyCode = verifyCode;
        this.device = device;
        this.type = type;
    }
}
