/*
 * Holds the phone number that a send-SMS-code request is for; the constructor is the only way it
 * is set.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 发送短信验证码
public class PhoneLoginSendSmsReBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phone;


    public PhoneLoginSendSmsReBean(String phone) {
        this.phone = phone;
    }

}
