/*
 * Parses a task's raw response string into its typed response with Gson, and records the raw text,
 * the result or the exception on the task instead of throwing.
 */
package com.evrario.lib.support.websdk.network.convert

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.lib.support.websdk.params.SealedRequestParams
import java.lang.reflect.ParameterizedType

internal object SfConverter {

    private fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> getResponseTypeToken(
        task: Task
    ): TypeToken<Response> {
        // This assumes the task's class directly extends a parameterized superclass whose second
        // type argument is the Response type.
        val type = task.javaClass.genericSuperclass as ParameterizedType
        return TypeToken.get(type.actualTypeArguments[1]) as TypeToken<Response>
    }

    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> convert(
        task: Task,
        data: String?
    ): Boolean {
        if (data == null) {
            task.exception = JsonSyntaxException("返回数据为空")
            return false
        }
        task.rawResult = data
        try {
            task.response = GsonProvider.gson.fromJson(data, getResponseTypeToken(task).type)
        } catch (e: Exception) {
            task.exception = e
            task.response = null
        }
        // Null data returns false, but a parse failure still returns true, with the exception set
        // and the response null.
        return true
    }
}
