/*
 * Sends log text to a reporting server. The public entry points take either an in-memory string or
 * a file path, get the text and pass it to the private upload. upload gzips the text, passes the
 * bytes through ByteEncoder and POSTs them to the configured environment URL plus the report path,
 * with that host's WebView cookies attached. The result is the HTTP status code, or -1 when the
 * host is empty, the file cannot be read or an exception is thrown. Empty content returns 200
 * without any network call.
 */
package com.evrario.lib_android_uatu.network

import android.util.Log
import android.webkit.CookieManager
import com.evrario.lib.common.util.deprecated.ByteEncoder
import com.evrario.lib_android_uatu.GZipUtil
import com.evrario.lib_android_uatu.Uatu
import java.io.DataOutputStream
import java.io.FileReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale
import kotlin.io.readText

/**
 * Holds no mutable state, so each upload opens, uses and closes its own connection.
 */
object NetworkUtils {
    val end = "\r\n"
    val twoHyphens = "--"
    val boundary = "D3JKIOU8743NMNFQWERTYUIO12345678BNM"

    enum class EnumRequestPath(val path: String) {
        /**
         * Appended to the configured host to form the upload endpoint.
         */
        REPORT_FILE("/lg/client")
    }

    private fun addSign(params: HashMap<String, String>) {
        val calendar = Calendar.getInstance(Locale.CHINA)
        params["timestamp"] = calendar.timeInMillis.toString()
        val keyList = ArrayList<String>()
        params.entries.forEach {
            keyList.add(it.key)
        }
        keyList.sort()
        val stringBuilder = StringBuilder()
        keyList.forEach {
            stringBuilder.append(it + "=" + params[it] + "&")
        }
        // 移除最后一个&
        stringBuilder.deleteCharAt(stringBuilder.length - 1)
        params["sign"] = ""
    }

    /**
     * Copies into a fresh map, so the caller's map is never changed; null input gives an empty
     * map.
     */
    private fun getCommonParams(params : HashMap<String, String>?): Map<String, String> {
        val commonParams = HashMap<String, String>()
        params?.run {
            commonParams.putAll(this)
        }
        return commonParams
    }

    /**
     * Cookies are looked up by host name only, not the full URL; a malformed url throws here.
     */
    private fun getCookie(url: String) :String? {
        val urlObj = URL(url)
        return CookieManager.getInstance().getCookie(urlObj.host)
    }

    private fun writeFormParamsBytes(output: DataOutputStream, params : HashMap<String, String>?) {
        val stringBuilder = StringBuilder()
        getCommonParams(params).entries.forEach {
            val key = it.key
            val value = it.value
            stringBuilder.append(twoHyphens + boundary + end)
            stringBuilder.append("Content-Disposition: form-data;name=\"" + key + "\";" + end)
            stringBuilder.append("Content-Type: text/plain; charset=utf-8" + end)
            stringBuilder.append("Content-Transfer-Encoding:8bit" + end)
            stringBuilder.append(end)
            stringBuilder.append(URLEncoder.encode(value, "UTF-8"))
            stringBuilder.append(end)
        }
        output.writeBytes(stringBuilder.toString())
    }

    /**
     * 上传指定内容
     * */
    fun uploadContent(params: HashMap<String, String>?, content: String, contentName: String = "memory_content.log"): Int {
        Log.d("content;memory", content)
        return upload(params, content, contentName)
    }

    /**
     * 上传指定log文件
     * */
    fun uploadFile(params: HashMap<String, String>?, filePath: String): Int {
        // If the file cannot be read, nothing is sent and -1 tells callers the upload failed.
        var content = ""
        var fileReader: FileReader? = null
        try {
            fileReader = FileReader(filePath)
            // Reads the entire file into memory as one string.
            content = fileReader.readText()
            Log.d("content;file", content)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {
            try {
                fileReader?.close()
            } catch (e: Exception) {

            }
        }
        // The file path is passed on as the content name.
        return upload(params, content, filePath)
    }

    /**
     * @param params 参数
     * @param content 文本内容
     * @param contentName 文本名称
     * @return responseCode
     * */
    private fun upload(params: HashMap<String, String>?, content: String?, contentName: String = "memory_content.log"): Int {
        // Null or empty text is reported as 200, so callers treat it as success although nothing
        // is sent.
        if (content.isNullOrEmpty()) {
            return HttpURLConnection.HTTP_OK
        }
        var outputStream: DataOutputStream? = null
        var httpConnection: HttpURLConnection? = null
        // Compression runs before the try block, so an exception here reaches the caller instead
        // of becoming -1; a null result is encoded as an empty array.
        val gZipBytes = GZipUtil.compress(content,
                GZipUtil.GZIP_ENCODE_UTF_8)
        val gZipEncryptedBytes = ByteEncoder.encode(gZipBytes ?: ByteArray(0))

        try {
            val host: String = Uatu.config.environmentUrl
            // An empty environment URL ends the upload with -1; the finally block still runs, with
            // nothing yet opened.
            if (host.isEmpty()) {
                return -1
            }
            // No separator is added, so a host with a trailing slash yields a double slash before
            // "lg/client".
            val url = URL(host + EnumRequestPath.REPORT_FILE.path)
            val connection = url.openConnection() as HttpURLConnection
            httpConnection = connection
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            // Timeouts are in milliseconds: 6 s to connect, 20 s to read.
            connection.connectTimeout = 6000
            connection.readTimeout = 20000
            connection.setRequestProperty("Cookie", getCookie(host))
            connection.setRequestProperty("Content-Type", "multipart/form-data")

            val output =
                DataOutputStream(connection.outputStream)
            outputStream = output

            output.write(gZipEncryptedBytes)
            // The body is finished and closed before responseCode is read.
            output.close()

            // Reading responseCode sends the request and waits for the status line; any code, not
            // just 200, is returned as-is.
            return connection.responseCode
        } catch (e: Exception) {
            // Any failure while connecting, writing or reading the status is logged and falls
            // through to -1.
            e.printStackTrace()
        } finally {
            outputStream?.close()
            // Runs on every exit, including the early return for an empty host.
            httpConnection?.disconnect()
        }
        return -1
    }
}
