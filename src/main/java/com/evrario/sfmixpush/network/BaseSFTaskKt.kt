/*
 * Builds the same status as BaseSFTask.doAfterExecute, but on demand from the task's current
 * response and without storing it in resultStatus.
 */
@file:JvmName("BaseSFTaskKt")

package com.evrario.sfmixpush.network

/**
 * The receiver's response type T fixes the Success type, so callers get the typed response back
 * without a cast.
 */
fun <T : MotherResultModel<*>> BaseSFTask<*, T>.extStatus(): SealedTMSEResponseResultStatus<T>{
    return when {
        this.response?.errno == null -> {
            SealedTMSEResponseResultStatus.ResultError(BaseSFTask.ERR_NET_ERROR, "网络请求失败")
        }
        this.response == null -> {
            SealedTMSEResponseResultStatus.ResultError(BaseSFTask.ERR_DATA_ERROR, "数据解析失败")
        }
        this.response!!.errno != 0 -> {
            SealedTMSEResponseResultStatus.ResultError(this.response!!.errno, this.response!!.errmsg ?: "未知错误")
        }
        else -> {
            SealedTMSEResponseResultStatus.Success(this.response!!)
        }
    }
}
