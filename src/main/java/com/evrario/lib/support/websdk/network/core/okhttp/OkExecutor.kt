/*
 * Runs SFTask objects over OkHttp and delivers the results on a Handler's thread. requestAsync
 * takes a client built from the task's cookie jar and the shared interceptors, then calls
 * doBeforeExecute and builds the request. It marks the task as Executing and enqueues the call. On
 * a response, it packs the headers, status and body into task.totalResponseJsonObject and lets
 * SfConverter decide success. callbackToUiThread sets the final status, then posts doAfterExecute,
 * the callback and WebTaskManager.recycle, in that order.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import app.http.client.okhttp.OkHttpManager
import android.os.Handler
import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnum
import com.evrario.lib.support.websdk.network.convert.SfConverter
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.params.SealedRequestParams
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.Callback
import org.json.JSONObject

/**
 * description： Executor 的OkHttp实现的那个默认执行器
 *
 */
object OkExecutor: IExecutor {
    /**
     * Handler() binds to the Looper of the thread that first touches OkExecutor, and every result
     * is posted to that thread.
     */
    private val handler = object: Handler(){}
    private fun <RequestData: SealedRequestParams, Response, Task: SFTask<RequestData, Response>> requestAsync(
        task: Task,
        callback: (Task)->Unit
    ) : Call{
        val client = OkHttpManager.getClient(task.getCookieJar(), WebTaskManager.config.interceptors)
        task.doBeforeExecute()
        // Custom-params tasks go through buildCustomizeRequest. All other tasks use GET only when
        // requestMethod is GET, and a form POST for every other method.
        val request = when (task.request){
            is SealedRequestParams.AbsCustamizeRequestParams -> buildCustomizeRequest(task as SFTask<SealedRequestParams.AbsCustamizeRequestParams, Response>)
            is SealedRequestParams.AbsRequestParams -> when(task.requestMethod){
                RequestMethodEnum.GET -> getRequest(task)
                else -> postRequest(task)
            }
            else -> when(task.requestMethod){
                RequestMethodEnum.GET -> getRequest(task)
                else -> postRequest(task)
            }
        }
        val call = client.newCall(request)
        task.notifyResponseStateChange(TaskStatus.Executing)
        call.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                task.exception = e
                // A cancelled call gets no callback, so its task stays in the Executing state.
                if (!call.isCanceled){
                    callbackToUiThread(false, task, callback)
                }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {


                val headers = response.headers()
                val detailedLines = headers.toString()
                val detailedListOfLines = detailedLines.split("\n")
                val headersMap = JSONObject()
                // Splits each header line at its first colon, e.g. "Content-Type: text/html" gives
                // the key "Content-Type" and the value "text/html". A repeated header name keeps
                // only its last value.
                for (line in detailedListOfLines) {
                    if (line.contains(":")) {
                        val components: List<String> = line.split(":", limit = 2)
                        headersMap.put(components[0], components[1].trim())
                    }
                }

                val code: Int = response.code()
                val success = response.isSuccessful
                val body = response.body()
                // use closes the body once it is read, and the bytes are decoded with the platform
                // default charset.
                val responseText = body?.use { it.byteStream().readBytes() }
                val responseBody = responseText?.let { String(it, Charset.defaultCharset()) }

                val json = SfConverter.convert(task, responseBody)


                val jsonObj = JSONObject()
                jsonObj.put("responseHeaders", headersMap.toString())
                jsonObj.put("statusCode", code)
                jsonObj.put("success", if (success) 1 else 0)
                jsonObj.put("responseBody", responseBody)
                task.totalResponseJsonObject = jsonObj


                // Only an exact true from the converter counts as success. A false or any other
                // value reports Fail.
                when (json) {
                    true -> callbackToUiThread(true,
                        task, callback)
                    else -> callbackToUiThread(false,
                        task, callback)
                }
            }

        })
        return call
    }

    /**
     * Returns the OkHttp Call as Any, so the caller can cancel it.
     */
    override fun <RequestData: SealedRequestParams, Response, Task: SFTask<RequestData, Response>> execute(
        task: Task,
        callback: (Task)->Unit
    ): Any {
        return requestAsync(task, callback)
    }

    private fun <RequestData: SealedRequestParams, Response, Task: SFTask<RequestData, Response>> callbackToUiThread(
        isSuccess: Boolean,
        task: Task,
        callback: (Task) -> Unit
    ) {
        // The status changes on the OkHttp thread, before the posted work runs.
        task.notifyResponseStateChange(if (isSuccess) TaskStatus.Success else TaskStatus.Fail)
        this.handler.post(object: Runnable{
            override fun run() {
                task.doAfterExecute()
                task.executeCallback(task, callback)
                WebTaskManager.recycle()
            }
        })
    }
}
