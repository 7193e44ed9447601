/*
 * The outcome of a task: Success carries the response, and Error carries a status code and a
 * message.
 */
package com.evrario.uatu2.network.task

sealed class SealedResponseStatus<out Response> {
    class Success<out Response>(val response: Response) : SealedResponseStatus<Response>()
    class Error<out Response>(val status: Int, val message: String) : SealedResponseStatus<Response>()
}
