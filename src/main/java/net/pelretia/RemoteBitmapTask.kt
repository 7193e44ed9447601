/*
 * Downloads an image over HttpURLConnection, building the address from the request's base URL,
 * path and query string and sending its headers. fetchBitmap returns a processed bitmap or null,
 * and it stores a readable exception message in a field. executeAction then uses that field as the
 * error text. The response always carries a success network status, so a failure shows only as
 * errno -1 with a null bitmap.
 */
package net.pelretia

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import app.network.ApiConfig
import app.network.NetworkTask
import app.session.PassCoreUtil
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.model.request.RemotePicBitmapRequestModel
import com.evrario.pass.core.model.request.toRequestParamString
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.NetResponse
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.pass.core.model.response.RemoteBitmapModel
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import org.apache.http.conn.ConnectTimeoutException

class RemoteBitmapTask : NetworkTask<RemotePicBitmapRequestModel, BaseResponseModel<RemoteBitmapModel>>() {

    /**
     * Reset at the start of each fetch; it stays null for unknown hosts, non-200 codes and
     * undecodable images, so those cases fall back to the generic message.
     */
    private var fetchError: String? = null

    private fun fetchBitmap(method: String, url: String?, body: String, headers: MutableMap<String, String>?): Bitmap? {
        fetchError = null
        // A null URL returns null without opening a connection.
        url ?: return null
        var `is`: InputStream? = null
        var out: PrintWriter? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn!!.readTimeout = ApiConfig.readTimeout
            conn.connectTimeout = ApiConfig.connectTimeout
            if (headers != null) {
                for (entry in headers.entries) {
                    conn.setRequestProperty(entry.key, entry.value)
                }
            }
            conn.requestMethod = method
            // Only POST enables output, and the body is written only when it is non-empty; other
            // methods never open the output stream.
            if ("POST".equals(method, ignoreCase = true)) {
                conn.doInput = true
                conn.doOutput = true
                if (!TextUtils.isEmpty(body)) {
                    conn.useCaches = false
                    out = PrintWriter(conn.outputStream)
                    out.write(body)
                    out.flush()
                }
            } else {
                conn.doInput = true
                conn.doOutput = false
            }
            conn.connect()
            val responseCode = conn.responseCode
            // Any status other than 200, or a stream BitmapFactory cannot decode, falls through to
            // the final null return with no error text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                `is` = conn.inputStream
                val bitmap = BitmapFactory.decodeStream(`is`)
                if (bitmap != null) {
                    val newBitmap = PassCoreUtil.processBitmap(bitmap)
                    // The decoded bitmap is recycled once processBitmap has produced the one that
                    // is returned.
                    bitmap.recycle()
                    return newBitmap
                }
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: ConnectTimeoutException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
            // Empty messages or the literal text null are not stored, which leaves the generic
            // error text in place.
            if (!TextUtils.isEmpty(e.message) && "null" != e.message) {
                val msg = "网络请求异常，请稍后再试[${e.message}]"
                fetchError = msg
            }
        } finally {
            // The finally block runs on every path, including the early return of a bitmap, so the
            // stream, writer and connection are always released.
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            out?.close()

            conn?.disconnect()
        }
        return null
    }

    override fun executeAction() {
        // The URL is requestUrl plus path plus "?" plus the query string; the "?" is added even
        // when the query string is empty.
        val bitmap = fetchBitmap(
                "GET",
                StringBuilder(request.requestUrl()).append(request.path()).append("?").append(request.toRequestParamString(EnumParamType.QUERY, true)).toString(),
                "", (request as RemotePicBitmapRequestModel).header())
        val model = BaseResponseModel<RemoteBitmapModel>().apply {
            data = RemoteBitmapModel(bitmap, "")
            errno = 0
            errmsg = ""
        }

        // The status is success even when the download failed, so callers must check errno or the
        // bitmap itself.
        response = NetResponse(model, NetStatusSuccess.INSTANCE)

        response.jsonData!!.apply {
            // For example, a 404 leaves fetchError null, so errno becomes -1 and both errmsg and
            // errorMessage get the generic image-parse error text.
            if (data?.bitmap == null) {
                errno = -1
                errmsg = fetchError ?: "图片解析错误"
                data?.errorMessage = fetchError ?: "图片解析错误"
            }
        }
    }
}
