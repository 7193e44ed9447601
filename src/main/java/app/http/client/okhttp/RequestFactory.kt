/*
 * Turns a NetworkTask into an OkHttp Request. Each public create method delegates to a private
 * extension builder. That builder sets headers from userAgentHeaders, builds the URL from host,
 * path and query parameters, and attaches either a GET or a POST body of multipart, JSON or form
 * type. The executor picks which create method to call from the task's request method.
 */
package app.http.client.okhttp

import com.evrario.network2.params.AbsRequestParams
import com.evrario.network2.params.userAgentHeaders
import network.task.NetworkTask
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import java.net.URLEncoder

object RequestFactory {
    fun <RequestData : AbsRequestParams, Response> createFileRequest(task: NetworkTask<RequestData, Response>): Request {
        return task.buildMultipartRequest()
    }

    fun <RequestData : AbsRequestParams, Response> createGetRequest(task: NetworkTask<RequestData, Response>): Request {
        return task.buildGetRequest()
    }

    fun <RequestData : AbsRequestParams, Response> createJsonRequest(task: NetworkTask<RequestData, Response>): Request {
        return task.buildJsonRequest()
    }

    fun <RequestData : AbsRequestParams, Response> createFormRequest(task: NetworkTask<RequestData, Response>): Request {
        return task.buildFormRequest()
    }

    /**
     * Form fields are added before files. Each file becomes a part with its own file name as
     * filename and content type application/octet-stream, and OkHttp reads the file's contents
     * only when the body is written.
     */
    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildMultipartBody(): RequestBody {
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in formParams) {
            multipartBody.addFormDataPart(key, value)
        }
        for ((key, value) in fileParams) {
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), value)
            multipartBody.addFormDataPart(key, value.name, fileBody)
        }
        return multipartBody.build()
    }

    /**
     * FormBody.Builder form-encodes keys and values, giving an application/x-www-form-urlencoded
     * body; an empty formParams yields an empty body.
     */
    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildFormBody(): RequestBody {
        val formBody = FormBody.Builder()
        for ((key, value) in formParams) {
            formBody.add(key, value)
        }
        return formBody.build()
    }

    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildJsonBody(): RequestBody {
        // The JSON text comes unchanged from params.jsonParams and is sent as UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.jsonParams)
    }

    /**
     * Query parameters are joined in the map's iteration order and URL-encoded as UTF-8. For
     * example, host "h", path "/s" and urlParams {q="a b", n="1"} give "h/s?q=a+b&n=1". Every
     * request type uses this URL, POST included.
     */
    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildUrl(): String {
        val stringBuilder = StringBuilder("$host$path")
        if (urlParams.isNotEmpty()) {
            stringBuilder.append("?")
            urlParams.entries.forEachIndexed { index, entry ->
                if(index != 0) stringBuilder.append("&")
                val key = URLEncoder.encode(entry.key, Charsets.UTF_8.displayName())
                val value = URLEncoder.encode(entry.value, Charsets.UTF_8.displayName())
                stringBuilder.append("$key=$value")
            }
        }
        return stringBuilder.toString()
    }

    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildMultipartRequest(): Request {
        return Request.Builder()
            .headers(Headers.of(headers.userAgentHeaders()))
            .url(buildUrl())
            .post(buildMultipartBody())
            .build()
    }

    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildGetRequest(): Request {
        return Request.Builder()
            .headers(Headers.of(headers.userAgentHeaders()))
            .url(buildUrl())
            .get()
            .build()
    }

    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildJsonRequest(): Request {
        return Request.Builder()
            .headers(Headers.of(headers.userAgentHeaders()))
            .url(buildUrl())
            .post(buildJsonBody())
            .build()
    }

    private fun <RequestData : AbsRequestParams, Response> NetworkTask<RequestData, Response>.buildFormRequest(): Request {
        return Request.Builder()
            .headers(Headers.of(headers.userAgentHeaders()))
            .url(buildUrl())
            .post(buildFormBody())
            .build()
    }
}
