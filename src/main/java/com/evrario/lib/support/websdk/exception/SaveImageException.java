/*
 * Models image-saving failures as a closed set of checked exceptions. Each one carries a fixed
 * negative errno and a message for the user, and callers read the code through getErrno.
 */
package com.evrario.lib.support.websdk.exception;

/**
 * 描述：保存图片异常类
 *  -1001:解析图片失败， -1002：写入文件失败，-1003：没有写入权限
 *
 */
public abstract class SaveImageException extends Exception {
    public static final Companion Companion = new Companion();

    private final int errno;

    /**
     * Private, so the nested classes are the only subtypes; each passes its own code: decode
     * -1001, write -1002, permission -1003.
     */
    private SaveImageException(int errno, String errMsg) {
        super(errMsg);
        this.errno = errno;
    }

    public final int getErrno() {
        return errno;
    }

    public static final class DecodeException extends SaveImageException {
        public DecodeException() {
            super(-1001, "图片解析失败");
        }
    }

    public static final class WriteException extends SaveImageException {
        public WriteException() {
            super(-1002, "图片写入失败");
        }
    }

    public static final class PermissionException extends SaveImageException {
        public PermissionException() {
            super(-1003, "请开启文件写入权限");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
