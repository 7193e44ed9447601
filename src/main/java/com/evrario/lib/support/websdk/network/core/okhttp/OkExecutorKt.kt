/*
 * Turns an SFTask into an OkHttp Request. Custom-params tasks take their URL, headers, method and
 * raw body directly from task.request. All other tasks build a URL from host, path and encoded
 * query parameters, and send either a GET or a form-encoded POST. The three internal builders are
 * chosen by OkExecutor.requestAsync.
 */
@file:JvmName("OkExecutorKt")

package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.net.URLEncoder

private fun <RequestData: SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeHeaders(task:SFTask<RequestData, Response>): Headers {
    return Headers.Builder().apply {
        for (entry in task.request.header.entries) {
            add(entry.key, entry.value)
        }
    }.build()
}

internal fun <RequestData: SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeRequest(task:SFTask<RequestData, Response>): Request {
    return Request.Builder()
        .url(task.request.url)
        .headers(buildCustomizeHeaders(task))
        .run {
            // The type must not be null. Matching is case-insensitive, and only "POST" sends a
            // body, so every other type becomes a GET.
            when(task.request.type!!.toUpperCase()) {
                "POST" -> this.post(buildCustomizeRequestBody(task))
                else -> this.get()
            }
        }
        .build()

}

private fun <RequestData: SealedRequestParams.AbsCustamizeRequestParams, Response> buildCustomizeRequestBody(task:SFTask<RequestData, Response>): RequestBody {
   // Appends the charset to the given content type, e.g. "application/json" becomes
   // "application/json; charset=utf-8".
   return RequestBody.create(MediaType.parse(task.request.contentType + "; charset=utf-8"), task.request.body)
}

private fun <RequestData: SealedRequestParams, Response> buildFormParams(task: SFTask<RequestData, Response>): RequestBody {
    return FormBody.Builder().apply {
        for ((key, value) in task.getFormParams()) {
            this.add(key, value)
        }
    }.build()
}

/**
 * Host and path are joined with no separator added. Keys and values are form-URL-encoded, e.g.
 * {a:"x y", b:"1"} gives "?a=x+y&b=1".
 */
private fun <RequestData: SealedRequestParams, Response> buildUrlParams(task: SFTask<RequestData, Response>): String {
    StringBuilder("${task.getHost()}${task.getPath()}").let { sb->
        if (task.getUrlParams().isNotEmpty()) {
            sb.append("?")
            val keys = task.getUrlParams().entries.toList()
            keys.indices.forEach { index ->
                if (index != 0) {
                    sb.append("&")
                }
                sb.append("${URLEncoder.encode("${keys[index].key}", "UTF-8")}=${URLEncoder.encode("${keys[index].value}", "UTF-8")}")
            }

        }
        return sb.toString()
    }

}

internal fun <RequestData: SealedRequestParams, Response> getRequest(task: SFTask<RequestData, Response>): Request{
    return Request.Builder()
        .url(buildUrlParams(task))
        .get()
        .build()
}
/**
 * The URL parameters still go into the query string, and the form parameters go into the body.
 */
internal fun <RequestData: SealedRequestParams, Response> postRequest(task: SFTask<RequestData, Response>): Request{
    return Request.Builder()
        .url(buildUrlParams(task))
        .post(buildFormParams(task))
        .build()
}
