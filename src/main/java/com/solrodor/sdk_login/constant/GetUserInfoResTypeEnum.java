/*
 * Maps get-user-info result names or codes to constants, each carrying an int code and a string
 * name; both lookups scan values() in declaration order and fall back to GET_USER_INFO_DEFAULT
 * when nothing matches.
 */
package com.solrodor.sdk_login.constant;

import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 *
 * 获取用户信息返回枚举
 */
public enum GetUserInfoResTypeEnum {
    ACCOUNT_IS_EMPTY(HttpURLConnection.HTTP_OK, "ACCOUNT_IS_EMPTY"),//账户为空
    TOKEN_ERROR(HttpURLConnection.HTTP_OK, "TOKEN_ERROR"),//token错误
    SUCCESS(HttpURLConnection.HTTP_OK, "SUCCESS"),//成功
    PARAM_ERROR(HttpURLConnection.HTTP_OK, "PARAM_ERROR"),//参数错误
    GET_USER_INFO_DEFAULT(HttpURLConnection.HTTP_OK, "GET_USER_INFO_DEFAULT");//默认
    public int value;
    public String name;

    GetUserInfoResTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * TextUtils.equals treats two nulls as equal, but no constant has a null name, so null input
     * yields GET_USER_INFO_DEFAULT; matching is case-sensitive.
     */
    public static GetUserInfoResTypeEnum typeOfName(String name) {
        for (GetUserInfoResTypeEnum type : GetUserInfoResTypeEnum.values()) {
            if (TextUtils.equals(type.getName(), name)) {
                return type;
            }
        }
        return GET_USER_INFO_DEFAULT;
    }

    public static GetUserInfoResTypeEnum typeOfValue(int value) {
        for (GetUserInfoResTypeEnum type : GetUserInfoResTypeEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return GET_USER_INFO_DEFAULT;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
