/*
 * Holds the shared error codes, each derived by subtracting from one of two private bases.
 */
package com.evrario.lib.support.websdk;

/**
 * 使Js相关类和常量，统一使用错误码约定
 */
public final class ConstantsKt {
    /**
     * 基础错误码
     */
    private static final int ERROR_NO_BASE = -1;
    /**
     * 保存图片到相册错误码
     */
    private static final int SAVE_IMAGE_ERROR_NO_BASE = -1000;
    /**
     * 解码图片失败
     */
    public static final int ERROR_NO_BITMAP_DECODE_FAIL = SAVE_IMAGE_ERROR_NO_BASE - 1;
    /**
     * Image codes count down from -1000, so this one is -1002.
     */
    public static final int ERROR_NO_BITMAP_SAVE_FAIL = SAVE_IMAGE_ERROR_NO_BASE - 2;
    /**
     * 没有写入权限（没有相册权限）
     */
    public static final int ERROR_NO_BITMAP_PERMISSION_DENY = SAVE_IMAGE_ERROR_NO_BASE - 3;
    /**
     * General codes count down from -1, so this is -2 and the parameter code is -3.
     */
    public static final int ERROR_NO_SYS_ERR = ERROR_NO_BASE - 1;
    /**
     * 参数校验失败
     */
    public static final int ERROR_NO_PARAM_INVALID = ERROR_NO_BASE - 2;
}
