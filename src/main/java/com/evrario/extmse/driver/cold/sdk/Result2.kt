package com.evrario.extmse.driver.cold.sdk

/**
 * Callers branch on the subtype. Error carries no data, only a code and a message.
 */
sealed class Result2<T> {
    /**
     * 正确
     * @param data 数据
     */
    class Success<T>(val data: T) : Result2<T>()

    /**
     * 错误
     * @param code 错误码
     * @param message 错误信息
     */
    class Error<T>(val code: Int, val message: String) : Result2<T>()

}
