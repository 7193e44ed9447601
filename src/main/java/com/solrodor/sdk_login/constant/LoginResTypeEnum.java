/*
 * Maps login result codes and names to constants, grouped by code range: 20000 for success, 400xx
 * for account, key and request errors, 403xx for the FengSheng authorisation results and 500xx for
 * verification steps. Lookup by name or by code scans values() in declaration order and returns
 * LOGIN_KEY_DEFAULT when nothing matches.
 */
package com.solrodor.sdk_login.constant;

import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 * 登录结果枚举
 */
public enum LoginResTypeEnum {
    SUCCESS(20000, "SUCCESS"),//登录成功
    REQUIRE_USERNAME_PASSWORD(40001, "REQUIRE_USERNAME_PASSWORD"),//需要用户名密码
    INVALID_PASSWORD(40002, "INVALID_PASSWORD"),//无效密码
    FAILED_LOGIN(40003, "FAILED_LOGIN"),//登录失败
    ACCOUNT_LOCKED(40004, "ACCOUNT_LOCKED"),//账号锁定
    PASSWORD_EXPIRED(40005, "PASSWORD_EXPIRED"),//密码失效
    LOGIN_TOO_FREQUENTLY(40006, "LOGIN_TOO_FREQUENTLY"),//登录过于频繁
    DEVICE_ERROR(40009, "DEVICE_ERROR"),//设备异常
    NEED_SLIDE(50000, "NEED_SLIDE"),//需滑动验证码
    NEED_SMS(50001, "NEED_SMS"),//需短信验证
    INVALID_SLIDE_VERIFY_CODE(50002, "INVALID_SLIDE_VERIFY_CODE"),//滑动验证码错误
    INVALID_SMS_VERIFY_CODE(50003, "INVALID_SMS_VERIFY_CODE"),//短信验证码错误
    VERIFY_CODE_WRONG_EXCCED_MAX_TIMES(50004, "VERIFY_CODE_WRONG_EXCCED_MAX_TIMES"),//验证码错误次数超过上限
    CUSTOM_CAPTCHA_VERIFY_CODE_ERROR(50008, "CUSTOM_CAPTCHA_VERIFY_CODE_ERROR"),//自定义图形验证码
    CUSTOM_PHONE_MESSAGE_VERIFY_CODE_ERROR(50009, "CUSTOM_PHONE_MESSAGE_VERIFY_CODE_ERROR"),//自定义短信验证码
    CUSTOM_VERIFY_CODE_MAX_ERROR_COUNT(50011, "CUSTOM_VERIFY_CODE_MAX_ERROR_COUNT"),//自定义验证码错误次数达到上限

    /**
     * Declared out of numeric order; this does not affect typeOfValue, since every code in this
     * enum is distinct and at most one constant can match.
     */
    NO_KEY_ID(40007, "NO_KEY_ID"),//无key值
    ENCRYPT_KEY_EXPIRED(40008, "ENCRYPT_KEY_EXPIRED"),//加密key无效

    TOKEN_ERROR(40010, "TOKEN_ERROR"),//token错误
    PARAM_ERROR(40011, "PARAM_ERROR"),//参数错误
    FAIL(40012, "FAIL"),//失败
    TICKET_NOT_EXISTS(40013, "TICKET_NOT_EXISTS"),//ticket不存在
    DEVICE_CHANGED(40014, "DEVICE_CHANGED"),//设备id有变
    USER_INFO_ERROR(40015, "USER_INFO_ERROR"),//账号或密码错误
    MSG_SEND_ERROR(40016, "MSG_SEND_ERROR"),//信息发送失败
    CODE_ERROR(40017, "CODE_ERROR"),//验证码无效
    SERVICE_NOT_REGISTER(40018, "SERVICE_NOT_REGISTER"),//服务名未注册
    /**
     * FengSheng (丰声) authorisation results. 40303 and 40302 are the codes the FengSheng app
     * answers with; the other two are this SDK's own.
     */
    FS_LOGIN_SUCCESS(40303, "FS_LOGIN_SUCCESS"),//丰声授权登录成功
    FS_LOGIN_USER_CANCELED(40302, "FS_LOGIN_USER_CANCELED"),//用户取消丰声授权
    FS_LOGIN_ERROR(40300, "FS_LOGIN_ERROR"),//丰声授权失败
    FS_GET_USER_TICKET_ERROR(40304, "FS_GET_USER_TICKET_ERROR"),//丰声授权后获取票据失败
    /**
     * Its name is "DEFAULT", not the constant's identifier, so typeOfName("DEFAULT") and any
     * unknown name both return this constant; its code 200 is also the only one below 20000.
     */
    LOGIN_KEY_DEFAULT(HttpURLConnection.HTTP_OK, "DEFAULT");//默认
    public int value;
    public String name;

    LoginResTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Example: "NEED_SMS" returns NEED_SMS, while "need_sms" or null return LOGIN_KEY_DEFAULT
     * because the comparison is case-sensitive and no name is null.
     */
    public static LoginResTypeEnum typeOfName(String name) {
        for (LoginResTypeEnum type : LoginResTypeEnum.values()) {
            if (TextUtils.equals(type.getName(), name)) {
                return type;
            }
        }
        return LOGIN_KEY_DEFAULT;
    }

    /**
     * Example: 50001 returns NEED_SMS; 12345 matches nothing and returns LOGIN_KEY_DEFAULT.
     */
    public static LoginResTypeEnum typeOfValue(int value) {
        for (LoginResTypeEnum type : LoginResTypeEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return LOGIN_KEY_DEFAULT;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
