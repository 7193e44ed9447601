/*
 * Turns a task's raw response text into its typed response with Gson. Either the result or the
 * error is stored on the task itself.
 */
package app.http.parser

import network.task.NetworkTask
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.network2.params.AbsRequestParams
import java.lang.reflect.ParameterizedType

object ResponseParser {
    /**
     * Reads the second type argument of the task class's direct superclass. The task must
     * therefore extend NetworkTask directly with concrete type arguments; e.g. a task extending
     * NetworkTask<P, User> yields User.
     */
    private fun <RequestData : AbsRequestParams, Response, Task : NetworkTask<RequestData, Response>> resolveResponseType(
        task: Task
    ): TypeToken<Response> {
        return TypeToken.get(
            ((task.javaClass.genericSuperclass) as ParameterizedType).actualTypeArguments[1]
        ) as TypeToken<Response>
    }

    /**
     * Returns false only for null content. A Gson error, including a failure to resolve the type,
     * is caught and stored in task.exception with response set to null, and the call still returns
     * true.
     */
    fun <RequestData : AbsRequestParams, Response, Task : NetworkTask<RequestData, Response>> parse(
        task: Task,
        content: String?
    ): Boolean {
        if (content == null) {
            task.exception = JsonSyntaxException("返回数据为空")// Returned string is null
            return false
        }
        try {
            task.response = GsonProvider.gson.fromJson(content, resolveResponseType(task).type)
        } catch (e: Exception) {
            task.exception = e
            task.response = null
        }
        return true
    }
}
