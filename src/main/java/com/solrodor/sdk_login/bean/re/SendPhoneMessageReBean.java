/*
 * Serializable request with public type and phone fields, both set by its one constructor.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 发送手机短信
public class SendPhoneMessageReBean implements Serializable {
    public String type;
    public String phone;

    public SendPhoneMessageReBean(String type, String phone) {
        this.type = type;
        this.phone = phone;
    }
}
