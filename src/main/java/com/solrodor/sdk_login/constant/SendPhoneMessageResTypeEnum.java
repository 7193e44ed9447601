/*
 * Maps send-SMS result codes and names to constants; both lookups scan in declaration order and
 * fall back to SEND_PHONE_MESSAGE_DEFAULT.
 */
package com.solrodor.sdk_login.constant;

import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * 发送短信返回枚举
 *
 */
public enum SendPhoneMessageResTypeEnum {
    SUCCESS(HttpURLConnection.HTTP_OK, "SUCCESS"),//返回成功
    PARAM_ERROR(201, "PARAM_ERROR"),//参数错误
    MSG_SEND_ERROR(202, "MSG_SEND_ERROR"),//信息发送失败
    /**
     * Its name text is "GET_USER_INFO_DEFAULT", so typeOfName returns this constant for that text
     * and for any unmatched name.
     */
    SEND_PHONE_MESSAGE_DEFAULT(HttpURLConnection.HTTP_OK, "GET_USER_INFO_DEFAULT");//默认
    public int value;
    public String name;

    SendPhoneMessageResTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static SendPhoneMessageResTypeEnum typeOfName(String name) {
        for (SendPhoneMessageResTypeEnum type : SendPhoneMessageResTypeEnum.values()) {
            if (TextUtils.equals(type.getName(), name)) {
                return type;
            }
        }
        return SEND_PHONE_MESSAGE_DEFAULT;
    }

    /**
     * Example: 202 returns MSG_SEND_ERROR; 200 returns SUCCESS, the first constant with that code,
     * so code 200 never reaches the default.
     */
    public static SendPhoneMessageResTypeEnum typeOfValue(int value) {
        for (SendPhoneMessageResTypeEnum type : SendPhoneMessageResTypeEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return SEND_PHONE_MESSAGE_DEFAULT;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
