/*
 * Maps device-ID validation result codes and names to constants, with VALIDATE_DEVICE_ID_DEFAULT
 * returned when a lookup finds nothing.
 */
package com.solrodor.sdk_login.constant;

import android.text.TextUtils;

import java.net.HttpURLConnection;

/**
 *校验设备ID返回
 */
public enum ValidateDeviceIdResTypeEnum {
    SUCCESS(HttpURLConnection.HTTP_OK, "SUCCESS"),//返回成功
    CODE_ERROR(201, "CODE_ERROR"),//验证码错误
    /**
     * Its name text is "GET_USER_INFO_DEFAULT", not its own identifier.
     */
    VALIDATE_DEVICE_ID_DEFAULT(HttpURLConnection.HTTP_OK, "GET_USER_INFO_DEFAULT");//默认
    public int value;
    public String name;

    ValidateDeviceIdResTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Case-sensitive: "CODE_ERROR" gives CODE_ERROR, and null or unknown text gives the default.
     */
    public static ValidateDeviceIdResTypeEnum typeOfName(String name) {
        for (ValidateDeviceIdResTypeEnum type : ValidateDeviceIdResTypeEnum.values()) {
            if (TextUtils.equals(type.getName(), name)) {
                return type;
            }
        }
        return VALIDATE_DEVICE_ID_DEFAULT;
    }

    /**
     * Scans in declaration order, so 200 returns SUCCESS and 201 returns CODE_ERROR; any other
     * code returns the default.
     */
    public static ValidateDeviceIdResTypeEnum typeOfValue(int value) {
        for (ValidateDeviceIdResTypeEnum type : ValidateDeviceIdResTypeEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return VALIDATE_DEVICE_ID_DEFAULT;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
