/*
 * Outcome of a task: either the successful response or an error number with its message.
 */
package com.evrario.sfmixpush.network

sealed class SealedTMSEResponseResultStatus<out Response> {
    class Success<out Response>(val response: Response) : SealedTMSEResponseResultStatus<Response>()
    class ResultError<out Response>(val errNo: Int, val errMsg: String) : SealedTMSEResponseResultStatus<Response>()
}
