/*
 * Uploads one file as a multipart/form-data POST on an AsyncTask background thread and reports the
 * outcome to an UploadCallback on the main thread. doInBackground writes the extra text fields,
 * then the file part in 8 KB chunks, publishing progress at multiples of ten percent, then reads
 * the first line of the response. A null result, from an exception or an empty response, becomes
 * onFailure. A cancelled task reports through onCancelled, which calls onStart, instead of
 * onPostExecute.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.os.AsyncTask
import android.webkit.CookieManager
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal open class ImageUploadTask(
    private val callback: UploadCallback,
    private val uploadName: String,
    private val uploadUrl: String,
    private val filePath: String,
    private val extraParams: HashMap<String, String>?
) : AsyncTask<String, Int, String>() {

    private val lineEnd = "\r\n"
    private val twoHyphens = "--"
    /**
     * Made per task from the clock; each part opens with "--" plus this value, and the body closes
     * with "--" plus it plus "--".
     */
    private val boundary = "===" + System.currentTimeMillis() + "==="

    /**
     * Copies extraParams so that a null map simply yields no text parts.
     */
    private fun getParamMap(): Map<String, String> {
        val result = HashMap<String, String>()
        extraParams?.let {
            result.putAll(it)
        }
        return result
    }

    private fun addBody(dos: DataOutputStream) {
        val sb = StringBuilder()
        for ((key, value) in getParamMap()) {
            sb.append(twoHyphens + boundary + lineEnd)
            sb.append("Content-Disposition: form-data;name=\"" + key + "\";" + lineEnd)
            sb.append("Content-Type: text/plain; charset=utf-8" + lineEnd)
            sb.append("Content-Transfer-Encoding:8bit" + lineEnd)
            sb.append(lineEnd)
            sb.append(value)
            sb.append(lineEnd)
        }
        dos.writeBytes(sb.toString())
    }

    private fun getCookies(): String? {
        val url = URL(uploadUrl)
        val cookieManager = CookieManager.getInstance()
        // Cookies are looked up by the full upload URL, so scheme, secure flag and path scoping apply.
        return cookieManager.getCookie(url.toString())
    }

    override fun doInBackground(vararg params: String?): String? {
        var fis: FileInputStream? = null
        var conn: HttpURLConnection? = null
        var dos: DataOutputStream? = null
        var ins: InputStream? = null
        var inStreamReader: InputStreamReader? = null
        var resultString: String? = null
        try {
            conn = URL(uploadUrl).openConnection() as HttpURLConnection
            conn!!.setDoInput(true)
            conn!!.setDoOutput(true) // 允许输出
            conn!!.setUseCaches(false)
            conn!!.setRequestMethod("POST")
            conn!!.setConnectTimeout(6 * 1000) // 6秒
            conn!!.setReadTimeout(20 * 1000)
            // Sends whatever cookies the WebView cookie store holds for this URL, so uploads share
            // a logged-in WebView session.
            conn!!.setRequestProperty("Cookie", getCookies())
            conn!!.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary)
            dos = DataOutputStream(conn!!.getOutputStream())
            addBody(dos)
            dos!!.writeBytes(twoHyphens + boundary + lineEnd)
            dos!!.writeBytes("Content-Disposition: form-data;name=\"$uploadName\";filename=\"myimage.jpg\"" + lineEnd)
            dos!!.writeBytes("Content-Type: image/jpg" + lineEnd)
            dos!!.writeBytes(lineEnd)
            fis = FileInputStream(filePath)
            var count: Int
            val buffer = ByteArray(8192)
            var progress:Int
            var total: Int = 0
            // The size that available() reports before any read, used as the total for the
            // percentage.
            val fileBytes = fis!!.available().toFloat()
            count = 0
            // The first pass has count 0 and writes nothing, so progress 0 is published at once.
            // For an 81920-byte file, after the first 8192-byte chunk total is 8192 and progress
            // is 10, which is published. Cancellation is checked only at these ten-percent points.
            while (count != -1) {
                // 将读取到的数据写入请求体
                dos!!.write(buffer, 0, count)
                total += count
                progress = ((total / fileBytes) * 100).toInt()
                if (progress % 10 == 0) {
                    if (!isCancelled) {
                        publishProgress(progress)
                    } else {
                        return null
                    }
                }
                // Each chunk waits 30 ms, so a 1 MB file of 128 chunks spends about 3.8 s
                // sleeping.
                Thread.sleep(30)
                count = fis.read(buffer)
            }
            fis.close()
            dos!!.writeBytes(lineEnd)
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)
            dos.flush()
            // 获取服务器返回数据
            ins = conn!!.getInputStream()
            inStreamReader = InputStreamReader(ins, "utf-8")
            val bf = BufferedReader(inStreamReader)
            // Only the first line of the response is kept; an empty body gives null, which
            // onPostExecute treats as a failure.
            val returnValue = bf.readLine()
            resultString = returnValue
            dos.close()
            ins.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        } finally {
            ins?.close();
            dos?.close();
            fis?.close()
        }
        return resultString
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; onStart lets the owner drop
     * its entry for this upload.
     */
    override fun onCancelled(result: String?) {
        callback.onStart()
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (isCancelled) {
            return
        }
        callback.onProgress(values[0] ?: 0)
    }

    /**
     * Exceptions and an empty response both arrive here as null and are reported the same way.
     */
    override fun onPostExecute(result: String?) {
        if (result != null) {
            callback.onSuccess(result)
        } else {
            callback.onFailure(Exception("model is null"))
        }
    }
}
