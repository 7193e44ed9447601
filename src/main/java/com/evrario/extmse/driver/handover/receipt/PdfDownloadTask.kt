/*
 * Downloads a receipt PDF over HTTP on a background thread into a given file, and reports the
 * outcome to an optional DownloadCallback. doInBackground streams the body to the file while
 * publishing percentages, then returns null on success or a message string on failure.
 * onProgressUpdate and onPostExecute run on the main thread and turn those values into onProgress,
 * onSuccess or onError calls.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.AsyncTask
import android.webkit.CookieManager
import com.evrario.extmse.driver.R
import app.resources.ResourceUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class PdfDownloadTask(private val mUrl: String, private val mFileToWrite: File, private val callback: DownloadCallback?) : AsyncTask<Void, Int, String>() {

    /**
     * Reads the cookie header for the fixed driver-app host rather than for mUrl, so every
     * download sends the same session cookies. A MalformedURLException is an IOException and lands
     * in the outer catch.
     */
    @Throws(MalformedURLException::class)
    private fun getCookie(): String? {
        val uri = URL("https://driver-app.example")
        var host = uri.host
        return CookieManager.getInstance().getCookie(host)
    }

    override fun onPreExecute() {
    }

    override fun doInBackground(vararg voids: Void): String? {
        try {
            val connection = URL(mUrl).openConnection() as HttpURLConnection
            //添加cookie、 content-type
            connection.setRequestProperty("Cookie", getCookie())
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.requestMethod = "GET"
            connection.connect()

            val code = connection.responseCode
            // Only a 200 reaches the stream; any other status returns the fail_to_request_receipt
            // text without reading the body.
            if (code == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                var output: FileOutputStream? = null
                try {
                    val fileLength: Int = connection.contentLength
                    val contentType = connection.contentType
                    // A response whose content type lacks "pdf" is rejected through the inner
                    // catch, which returns the no_receipt text as the error.
                    if (!contentType.contains("pdf")) throw Exception(ResourceUtils.getString(R.string.no_receipt))
                    var len = 0
                    var total = 0
                    val buffer = ByteArray(10240)
                    // Opened in append mode, so new bytes go after whatever the file already
                    // holds.
                    output = FileOutputStream(mFileToWrite, true)
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        output.write(buffer, 0, len)
                        total += len
                        // Percent of contentLength received so far, e.g. 10240 of 20480 bytes
                        // gives 50.
                        publishProgress((total * 1.0f / fileLength * 100).toInt())
                    }
                    output.close()
                    return null
                } catch (e: Exception) {
                    return e.message
                } finally {
                    try {
                        inputStream.close()
                    } catch (_: IOException) {
                    }
                    if (output != null) try {
                        output.close()
                    } catch (_: IOException) {
                    }
                }
            } else {
                return ResourceUtils.getString(R.string.fail_to_request_receipt)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return ResourceUtils.getString(R.string.no_receipt)
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        callback?.onProgress(values[0] ?: 0)
    }

    /**
     * A non-null result is passed on as the error. Otherwise success also needs a non-empty file,
     * or fail_to_download is reported.
     */
    override fun onPostExecute(result: String?) {
        if (result != null) {
            callback?.onError(result)
        } else if (mFileToWrite.exists() && mFileToWrite.length() > 0) {
            callback?.onSuccess()
        } else {
            callback?.onError(ResourceUtils.getString(R.string.fail_to_download))
        }
    }

    interface DownloadCallback {
        fun onSuccess()
        fun onProgress(progress: Int)
        fun onError(message: String?)
    }
}
