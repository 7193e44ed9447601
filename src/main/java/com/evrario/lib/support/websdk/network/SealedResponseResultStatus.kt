package com.evrario.lib.support.websdk.network

/**
 * 接口返回的状态封装类
 */
sealed class SealedResponseResultStatus {

    /**
     * 表示接口请求正常
     */
    object Success : SealedResponseResultStatus()

    /**
     * 表示接口请求异常
     */
    class ResultError(val errNo: Int, val errMsg: String) : SealedResponseResultStatus()

}
