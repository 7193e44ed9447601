/*
 * Uploads a batch of log entries as one text body on the IO dispatcher, then does follow-up work
 * whatever the outcome. That work uploads pending log files, writes the batch to a file if the
 * upload failed, and schedules cleanup of expired files. execute returns immediately and the work
 * runs in a GlobalScope coroutine.
 */
package com.evrario.lib_android_uatu.tasks

import com.evrario.lib_android_uatu.EnumLogLevel
import com.evrario.lib_android_uatu.UatuUtils
import com.evrario.lib_android_uatu.file.LogFileOperator
import com.evrario.lib_android_uatu.joinLogListToString
import com.evrario.lib_android_uatu.model.UatuLogModel
import com.evrario.lib_android_uatu.network.NetworkUtils
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UploadLogContentTask(private val request: Params) {
    companion object {
        const val UPLOAD_LOG_KEY = "uatu_upload_log_key"
    }

    data class Params(val logList: List<UatuLogModel>, val level: EnumLogLevel, val force: Boolean)

    fun execute() {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                val logs = request.logList
                // An empty batch skips the network but still counts as 200, so pending files are
                // uploaded and cleanup still runs.
                if (logs.isEmpty()) {
                    doAfterUpload(request, HttpURLConnection.HTTP_OK)
                    return@async
                }
                val content = logs.joinLogListToString()

                // Sends an empty parameter map and the default content name.
                val responseCode = NetworkUtils.uploadContent(hashMapOf(), content)

                doAfterUpload(request, responseCode)
            }.await()
        }
    }

    private suspend fun doAfterUpload(params: Params, responseCode : Int) {
        // 上传待上传的日志文件
        val uploadableFiles = LogFileOperator.uploadableFiles(LogFileOperator.EnumLogFileFetchLevel.ALL)
        uploadableFiles.forEach {
            UploadLogFileTask(UploadLogFileTask.Params(it)).execute()
        }
        UatuUtils.testLog("uploadableFiles: ${uploadableFiles.size}")
        // 上传失败写入Log文件
        if (responseCode != HttpURLConnection.HTTP_OK && params.logList.isNotEmpty()) {
            LogFileOperator.writeLog(params.logList)
        }
        // 处理过期log
        DeleteExpiredFilesTask().execute()
    }
}
