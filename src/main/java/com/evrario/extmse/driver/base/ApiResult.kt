/*
 * Wraps a request outcome as either the parsed response data, or a numeric error code with its
 * message.
 */
package com.evrario.extmse.driver.base

sealed class ApiResult<Response> {
    class Success<Response>(val data: Response) : ApiResult<Response>()

    class Failure<Response>(val errno: Int, val errMsg: String) : ApiResult<Response>() {
        val errorCode get() = errno
        val message get() = errMsg
    }
}
