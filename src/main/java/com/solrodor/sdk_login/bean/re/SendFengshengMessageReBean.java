/*
 * Serializable request with public type, receiver and message fields, all filled by its one
 * constructor.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

// 发送丰声消息
public class SendFengshengMessageReBean implements Serializable {
    public String type;
    public String receiver;
    public String message;

    public SendFengshengMessageReBean(String type, String receiver, String message) {
        this.type = type;
        this.receiver = receiver;
        this.message = message;
    }
}
