/*
 * Sends a request model to a server over HttpURLConnection and turns the reply into a typed
 * NetResponse. executeAction builds the URL from the request's base URL, path and query
 * parameters, sends the form parameters as a POST body through doPostHttp, and stores the outcome
 * in response. On HTTP 200 the body is read line by line, Set-Cookie values carrying USS or PTOKEN
 * are copied into LoginCache, and the text is parsed with Gson into the subclass's second type
 * argument. Other outcomes caught there become failed responses with a localized message.
 */
package app.network

import android.text.TextUtils
import app.session.LoginCache
import app.R
import app.network.ApiConfig
import com.google.gson.Gson
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.async.ExecutableTask
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import com.evrario.pass.core.model.request.toRequestParamString
import com.evrario.pass.core.model.response.NetResponse
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import org.apache.http.conn.ConnectTimeoutException
import java.io.BufferedReader
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/**
 * 功能：网络请求
 */
abstract class NetworkTask<RequestParamsType : AbsBaseRequestModel, ResultDataType> :
        ExecutableTask {

    /**
     * Must be assigned before executeAction runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var request: RequestParamsType
    private var responseField: NetResponse<ResultDataType>? = null
    /**
     * Never null for callers: until a result has been stored, each read builds a fresh failed
     * response whose message says the request has not yet succeeded.
     */
    var response: NetResponse<ResultDataType>
        get() {
            return responseField ?: newInstanceBaseResult("请求还未成功")
        }
        set(value) {
            responseField = value
        }

    /**
     * Latches end of stream: once the wrapped stream's three-argument read returns -1, later calls
     * to it return -1 without reading the wrapped stream again.
     */
    private class ReadOnceInputStream(stream: InputStream) : FilterInputStream(stream) {
        private var eof = false

        override fun read(bytes: ByteArray, off: Int, len: Int): Int {
            if (!eof) {
                val lenread = super.read(bytes, off, len)
                if (lenread != -1) {
                    return lenread
                }

                eof = true
            }

            return -1
        }
    }

    /**
     * Applies ApiConfig timeouts and the given headers, writes a body only for POST with non-empty
     * content, and maps the outcome, including the exceptions caught below, to a NetResponse.
     */
    private fun doPostHttp(
        method: String,
        urlpath: String,
        content: String,
        headers: MutableMap<String, String>?
    ): NetResponse<ResultDataType> {
        var response: NetResponse<ResultDataType>
        var buffer: BufferedReader? = null
        var printWriter: PrintWriter? = null
        var input: InputStream? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(urlpath)
            conn = url.openConnection() as HttpURLConnection
            conn.readTimeout = ApiConfig.readTimeout
            conn.connectTimeout = ApiConfig.connectTimeout
            conn.useCaches = false
            headers?.forEach {
                conn.setRequestProperty(it.key, it.value)
            }
            conn.requestMethod = method
            // Any method other than POST, compared ignoring case, only reads, and content is then
            // ignored.
            if (!METHOD_POST.equals(method, ignoreCase = true)) {
                conn.doInput = true
                conn.doOutput = false
            } else {
                conn.doInput = true // 允许输入流
                conn.doOutput = true // 允许输出流
                if (content.isNotEmpty()) {
                    // Literal plus signs are percent-encoded so form decoding does not turn them
                    // into spaces, e.g. a=1+2 is sent as a=1%2B2.
                    val body = content.replace("+", "%2B")
                    printWriter = PrintWriter(conn.outputStream)
                    printWriter.write(body)
                    printWriter.flush()
                }
            }
            conn.connect()
            // getInputStream throws an IOException for error statuses such as 404, which then
            // reaches the generic Exception branch instead of the non-200 else branch.
            val responseCode = conn.responseCode
            input = conn.inputStream
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The body is read through conn.inputStream wrapped in ReadOnceInputStream, while
                // input keeps the reference taken above so finally can close it.
                buffer = BufferedReader(InputStreamReader(ReadOnceInputStream(conn.inputStream)))
                val respponseValue = StringBuilder()

                // Each line gets the platform separator appended, so the text passed to Gson
                // always ends with a separator.
                val lineSeparator = System.getProperty("line.separator")
                var line: String? = null
                line = buffer.readLine()
                while (line != null) {
                    respponseValue.append(line)
                    respponseValue.append(lineSeparator)
                    line = buffer.readLine()
                }
                // Cookies are saved before parsing, so a body that fails JSON parsing still
                // updates the values in LoginCache.
                saveCookies(conn)
                response = newInstanceResult(respponseValue.toString())
            } else {
                // Any other status that reaches here gives the generic network error without the
                // body being read.
                response =
                    newInstanceBaseResult(
                        LoginCache.instance.getResString(R.string.network_error)
                    )
            }
        } catch (e: java.net.UnknownHostException) {
            e.printStackTrace()
            response =
                newInstanceBaseResult(
                    LoginCache.instance.getResString(R.string.network_error)
                )
        } catch (e: ConnectTimeoutException) {
            e.printStackTrace()
            response =
                newInstanceBaseResult(
                    LoginCache.instance.getResString(R.string.network_error)
                )
        } catch (e: SSLHandshakeException) {
            e.printStackTrace()
            // Trust failures, recognised by either message fragment, get the dedicated trust
            // message; any other non-empty message is appended in brackets, e.g. the network error
            // text followed by [Connection closed].
            var errorText = LoginCache.instance.getResString(R.string.network_error)
            val message = e.message
            // A message that is the literal text null is treated like a missing one.
            if (message.isNullOrEmpty() || message == "null") {
                errorText = LoginCache.instance.getResString(R.string.network_error)
            } else if (message.contains("Trust anchor for certification path not found") || message.contains(
                    "Could not validate certificate"
                )
            ) {
                errorText = LoginCache.instance.getResString(R.string.network_trust_error)
            } else {
                errorText += "[${message}]"
            }
            response =
                newInstanceBaseResult(
                    errorText
                )
        } catch (e: Exception) {
            e.printStackTrace()
            var errorText = LoginCache.instance.getResString(R.string.network_error)
            // Same bracket rule as the SSL branch, without the trust check.
            if (TextUtils.isEmpty(e.message) || e.message == "null") {
            } else {
                errorText += "[${e.message}]"
            }
            response =
                newInstanceBaseResult(
                    errorText
                )
        } finally {
            // Each close is attempted on its own so a failing close does not skip the rest;
            // disconnect runs last.
            try {
                buffer?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            printWriter?.close()
            conn?.disconnect()
        }
        return response
    }


    private fun newInstanceBaseResult(errorMsg: String): NetResponse<ResultDataType> {
        return NetResponse<ResultDataType>(
            null,
            NetStatusFailed(errorMsg)
        )
    }

    /**
     * The runtime class's generic superclass must be parameterized with the result type at index
     * 1. That cast runs outside the try, so if it fails the exception reaches doPostHttp's generic
     * handler; only a Gson parse failure yields json_error.
     */
    private fun newInstanceResult(jsonText: String): NetResponse<ResultDataType> {
        val resultType = (this.javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[1]
        val resultData: ResultDataType?
        try {
            resultData = Gson().fromJson<ResultDataType>(jsonText, resultType)
            return NetResponse(
                responseData = resultData,
                responseStatus = NetStatusSuccess.INSTANCE
            )
        } catch (e: Exception) {
            return newInstanceBaseResult(
                LoginCache.instance.getResString(R.string.json_error)
            )
        }
    }

    /**
     * 保存cookies 等信息
     */
    private fun saveCookies(connection: HttpURLConnection) {
        // Scans each Set-Cookie value. A value containing USS= or PTOKEN= stores its name, the
        // text before the first =, and its value, between the first = and the first ;, both
        // URL-decoded, in LoginCache. E.g. PTOKEN=a%2Fb; Path=/ stores key PTOKEN and value a/b,
        // and a later matching cookie overwrites an earlier one.
        val headerFields = connection.headerFields ?: return

        headerFields["Set-Cookie"]?.let {
            if (it.isEmpty()) {
                return@let
            }
            it.forEach {
                if (!TextUtils.isEmpty(it)) {
                    if (it.contains("USS=")) {
                        //获取USS值
                        val ussStr =
                            URLDecoder.decode(it.substringAfter("=").substringBefore(";"))
                        val ussKey = URLDecoder.decode(it.subSequence(0, it.indexOf("=")).toString())
                        LoginCache.instance.ussValue = ussStr
                        LoginCache.instance.ussKey = ussKey

                    }
                }
                // 查找ptoken
                if (!TextUtils.isEmpty(it) && it.contains("PTOKEN=")) {
                    //存储ptoken
                    val tokenStr =
                            URLDecoder.decode(it.substringAfter("=").substringBefore(";"))
                    val ptokenKey = URLDecoder.decode(it.subSequence(0, it.indexOf("=")).toString())
                    LoginCache.instance.ptokenValue = tokenStr
                    LoginCache.instance.ptokenKey = ptokenKey

                }
            }
        }
    }

    /**
     * Only the base URL is checked for emptiness. The path and a question mark are always
     * appended, so an empty query still yields a URL ending in ?. Query parameters are built with
     * the flag set to true and form parameters with the default, and the request is always sent as
     * POST.
     */
    override fun executeAction() {
        if (request.requestUrl().isEmpty()) {
            throw IllegalArgumentException("baseUrl 不合法")
        }
        val url = request.requestUrl()
                .plus(request.path())
                .plus("?")
                .plus(request.toRequestParamString(EnumParamType.QUERY, true))
        val formParma = request.toRequestParamString(EnumParamType.FORM)
        response = doPostHttp(
                method = METHOD_POST,
                urlpath = url,
                content = formParma,
                headers = request.header()
        )
    }

    companion object {
        const val METHOD_GET = "GET"
        const val METHOD_POST = "POST"
    }
}
