/*
 * Closed set of image-save errors, each with a fixed errno: -1001 decode, -1002 write, -1003
 * missing write permission.
 */
package com.evrario.lib.support.websdk.exception

sealed class SaveImageException(val errno: Int, message: String): Exception(message) {
    /**
     * 解析异常
     */
    class DecodeException: SaveImageException(-1001,"图片解析失败")
    /**
     * 写入异常
     */
    class WriteException: SaveImageException(-1002, "图片写入失败")
    /**
     * 权限异常
     */
    class PermissionException: SaveImageException(-1003, "请开启文件写入权限")

    companion object
}
