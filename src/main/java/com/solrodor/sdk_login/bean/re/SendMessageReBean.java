/*
 * Serializable request holding a single public message field, set by the constructor.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 短信授权码
public class SendMessageReBean implements Serializable {
    public String message;

    public SendMessageReBean(String message) {
        this.message = message;
    }
}
