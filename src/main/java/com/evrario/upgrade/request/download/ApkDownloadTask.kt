/*
 * Downloads a URL into a given local file on an AsyncTask background thread. doInBackground
 * returns null on success, or the Exception that stopped it. onPostExecute turns that result into
 * onError or onSuccess on the optional listener, and copy-loop progress reaches the listener
 * through onProgressUpdate.
 */
package com.evrario.upgrade.request.download

import com.evrario.upgrade.R
import android.accounts.NetworkErrorException
import android.os.AsyncTask
import com.evrario.upgrade.Upgrader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * description：Apk 下载任务
 */
class ApkDownloadTask(
    private val mUrl: String,
    private val mFileToWrite: File,
    private val listener: DownloadListener?
) : AsyncTask<Void, Int, Exception?>() {

    /**
     * These callbacks come from onProgressUpdate and onPostExecute, which AsyncTask runs on the
     * main thread. With a null listener nothing is reported.
     */
    interface DownloadListener {
        fun onSuccess()
        fun onProgress(progress: Int)
        fun onError(e: Exception)
    }

    override fun onPreExecute() {
    }

    override fun doInBackground(vararg voids: Void?): Exception? {
        try {
            val connection: HttpURLConnection =
                URL(mUrl).openConnection() as HttpURLConnection
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.requestMethod = "GET"

            connection.connect()
            // Any status other than 200 becomes a NetworkErrorException before the target file is
            // opened.
            if (connection.responseCode != 200) {
                connection.errorStream?.close()
                connection.disconnect()
                return NetworkErrorException()
            }

            val inputStream = connection.getInputStream()
            var fileOutputStream: FileOutputStream? = null
            try {
                val contentLength = connection.contentLength
                val mBuffer = ByteArray(10240)
                // Append is false, so an existing file at this path is overwritten from the start.
                val os = FileOutputStream(mFileToWrite, false)
                fileOutputStream = os
                var read = 0
                var totalRead = 0

                read = inputStream.read(mBuffer)
                while (read != -1) {
                    os.write(mBuffer, 0, read)
                    totalRead += read
                    if (contentLength > 0) {
                        // For example, with a contentLength of 20480, the first 10240-byte read
                        // gives 50. When the length is unknown (-1) or 0, no progress is
                        // published.
                        val progress = ((totalRead * 1.0f / contentLength) * 100).toInt()
                        publishProgress(progress)
                    }

                    read = inputStream.read(mBuffer)
                }
                os.close()
            } catch (e: Exception) {
                return e
            } finally {
                // Runs on both the success and failure paths. IOExceptions from closing are
                // swallowed, so they cannot replace the value being returned.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                }
                connection.disconnect()

                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close()
                    }
                } catch (e: IOException) {
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return e
        }

        return null
    }

    override fun onPostExecute(e: Exception?) {
        if (e != null) {
            listener?.onError(e)
            return
        }

        // A null result is not enough for success; a missing or empty file is still reported as a
        // save failure.
        if (mFileToWrite.exists() && mFileToWrite.length() > 0) {
            listener?.onSuccess()
        } else {
            listener?.onError(Exception(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_apk_save_fail)))
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        // Only the first published value is forwarded, with null mapped to 0.
        listener?.onProgress(values[0] ?: 0)
    }
}
