/*
 * Builds an HTTP request from a parameter model and runs it synchronously with HttpURLConnection.
 * The JSON reply is parsed into the response type that the concrete subclass names as its second
 * type argument. Request parameters must be set before executeAction runs, and result is only
 * filled in by it. Every network, status or parse failure becomes a NetResponse whose model
 * carries errno -1 and a localized message. Only an empty baseUrl throws instead.
 */
package com.evrario.upgrade.transport

import com.evrario.upgrade.R
import android.text.TextUtils
import android.util.Log
import com.evrario.upgrade.Upgrader
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.upgrade.network.async.Transporter
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.upgrade.network.model.BaseRequestModel
import com.evrario.upgrade.network.model.BaseResponseModel
import com.evrario.upgrade.network.model.NetResponse
import com.evrario.upgrade.network.model.toRequestParamString
import java.io.BufferedReader
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URL
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

abstract class RequestTransporter<RequestParamsType : BaseRequestModel, ResultDataType : BaseResponseModel> : Transporter {

    /**
     * The path is appended straight after baseUrl with nothing in between, so one of the two must
     * supply the separating slash.
     */
    abstract fun getApiPath(): String
    open val baseUrl: String
        get() = TransportConfig.baseUrl
    /**
     * When this stays null, the URL ends in a bare "?" and the request is sent as GET with an
     * empty body.
     */
    private var requestParams: RequestParamsType? = null
    /**
     * Stays null until executeAction completes; after that it holds either the parsed reply or a
     * built error response.
     */
    var result: NetResponse<ResultDataType>? = null
        private set

    companion object {
    }

    fun setRequestParams(requestParams : RequestParamsType) { this.requestParams = requestParams }

    /**
     * Reads the second type argument from the direct generic superclass. This only works when the
     * concrete class extends RequestTransporter directly with a plain class as ResultDataType;
     * otherwise the casts throw. The response model also needs a no-argument constructor.
     */
    private fun buildErrorResponse(errno: Int, errMsg: String): NetResponse<ResultDataType> {
        val superClass = javaClass.genericSuperclass
        val parameterizedType = superClass as ParameterizedType
        val actualType = parameterizedType.actualTypeArguments[1]
        val dataModelType = actualType as Class<*>
        val dataModel = dataModelType.newInstance() as BaseResponseModel
        return try {
            dataModel.errmsg = errMsg
            dataModel.errno = errno
            NetResponse<ResultDataType>("", dataModel as ResultDataType)
        } catch (e: Exception) {
            dataModel.errmsg =  Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_json_parse_fail)
            dataModel.errno = -1
            NetResponse<ResultDataType>("", dataModel as ResultDataType)
        }
    }

    override fun executeAction() {
        // This is the only failure that escapes as an exception; every other failure is turned
        // into an error response.
        if (baseUrl.isEmpty()) throw IllegalArgumentException("baseUrl 不合法")
        val url: String = StringBuilder(baseUrl)
            .append(getApiPath())
            .append("?")
            .append(requestParams?.toRequestParamString(EnumParamType.QUERY, true) ?: "")
            .toString()
        // POST is chosen only when the FORM encoding is non-empty, so the body passed on is never
        // empty for POST when called from here.
        val method = if (requestParams?.toRequestParamString(EnumParamType.FORM).isNullOrEmpty()) { "GET" } else { "POST" }
        val body = requestParams?.toRequestParamString(EnumParamType.FORM) ?: ""

        // An empty header map is passed, so no custom request headers are set.
        result = performRequest(method, url, body, mapOf())
    }


    /**
     * Uses the same second type argument as buildErrorResponse, with the same requirement on how
     * the subclass is declared.
     */
    private fun parseResponse(json: String): NetResponse<ResultDataType> {
        val superClass = javaClass.genericSuperclass
        val parameterizedType = superClass as ParameterizedType
        val actualType = parameterizedType.actualTypeArguments[1]
        return try {
            // If Gson returns null, for example for an empty body, the cast fails and falls into
            // the fallback below, as malformed JSON does.
            val dataModel = GsonProvider.gson.fromJson(json, actualType) as BaseResponseModel
            NetResponse<ResultDataType>("", dataModel as ResultDataType)
        } catch (e: Exception) {
            val dataModelType = actualType as Class<*>
            val dataModel = dataModelType.newInstance() as BaseResponseModel
            dataModel.errmsg =  Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_json_parse_fail)
            dataModel.errno = -1
            NetResponse<ResultDataType>("", dataModel as ResultDataType)
        }
    }

    private fun performRequest(
        method: String,
        urlInStr: String,
        body: String,
        headers: Map<String, String>?
    ): NetResponse<ResultDataType> {
        // These are declared outside try so that finally can release whichever of them were
        // opened.
        var connection: HttpURLConnection? = null
        var bufferReader: BufferedReader? = null
        var printWriter: PrintWriter? = null
        try {
            Log.e("url", urlInStr)
            connection = URL(urlInStr).openConnection() as HttpURLConnection
            connection.readTimeout = TransportConfig.readTimeout
            connection.connectTimeout = TransportConfig.connectTimeout

            //不使用缓存
            connection.useCaches = false

            //添加请求头
            headers?.forEach { entry ->
                connection.setRequestProperty(entry.key, entry.value)
            }

            //设置请求方式 GET POST
            connection.requestMethod = method
            Log.e("method", method)
            if ("POST".equals(method, ignoreCase = true)) {
                connection.doInput = true
                connection.doOutput = true
                if (!body.isEmpty()) {
                    // Getting the output stream opens the connection implicitly, so the body is
                    // sent before connect(), which then has no further effect.
                    printWriter = PrintWriter(connection.outputStream)
                }
            } else {
                connection.doInput = true
                connection.doOutput = false
            }
            printWriter?.let {
                Log.e("body", body)
                it.write(body)
                it.flush()
            }

            //建立IO流通信
            connection.connect()

            //获取响应码 200 请求成功
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                bufferReader = BufferedReader(
                    InputStreamReader(
                        GuardedInputStream(connection.inputStream)
                    )
                )
            } else {
                //请求失败
                val errMsg = Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_connect_fail_retry_later)
                return buildErrorResponse(-1, errMsg)
            }

            //获取响应体
            val sb = StringBuilder()
            // A separator is appended after every line, including the last; this trailing
            // whitespace does not affect JSON parsing.
            val lineSeparator = System.getProperty("line.separator")
            var line: String?
            while (bufferReader.readLine().also { line = it } != null) {
                sb.append(line)
                sb.append(lineSeparator)
            }
            return parseResponse(sb.toString())
        } catch
            (e: UnknownHostException) {
            e.printStackTrace()
            val errMsg = Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_connect_fail_retry_later)
            return buildErrorResponse(-1, errMsg)
        } catch
            (e: SocketTimeoutException) {
            e.printStackTrace()
            val errMsg = Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_connect_timeout_retry_later)
            return buildErrorResponse(-1, errMsg)
        } catch
            (e: SSLHandshakeException) {
            e.printStackTrace()
            var errMsg = Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_net_restricted_retry_later)
            // A null message, or the literal text "null", keeps the generic message. Two known
            // certificate texts get dedicated messages. Any other text is appended in brackets,
            // for example "msg[handshake failed]".
            if (!e.message.isNullOrEmpty() && "null" != e.message) {
                errMsg = if (e.message?.contains("Trust anchor for certification path not found") == true) {
                    Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_net_restricted_please_switch)
                } else if (e.message?.contains("Could not validate certificate") == true) {
                    Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_net_restricted_check_time)
                } else {
                    errMsg + "[" + e.message + "]"
                }
            }
            return buildErrorResponse(-1, errMsg)
        } catch (e: Exception) {
            e.printStackTrace()
            var errMsg = Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_net_result_abnormal_retry_later)
            if (!TextUtils.isEmpty(e.message) && "null" != e.message) {
                errMsg += "[" + e.message + "]"
            }
            return buildErrorResponse(-1, errMsg)
        } finally {
            try {
                bufferReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (null != printWriter) {
                printWriter.close()
            }
            connection?.disconnect()
        }
    }

    // Once the wrapped stream has reported its end, keeps returning -1 without reading it again
    private class GuardedInputStream internal constructor(inputStream: InputStream) :
        FilterInputStream(inputStream) {

        /**
         * Once set, this flag is never cleared, so every later array read returns -1 at once. The
         * single-byte read() is not overridden and still reaches the wrapped stream.
         */
        private var eof = false

        @Throws(IOException::class)
        override fun read(buffer: ByteArray, offset: Int, count: Int): Int {
            return if (!eof) {
                // A count of 0 returns 0 and leaves the flag unset; only an actual -1 from the
                // wrapped stream marks the end.
                val chunk = super.read(buffer, offset, count)
                if (chunk != -1) {
                    chunk
                } else {
                    eof = true
                    -1
                }
            } else {
                -1
            }
        }
    }
}
