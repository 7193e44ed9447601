/*
 * Uploads one log file in the background. execute returns at once while a main-dispatcher
 * coroutine awaits IO work, which renames the file to its uploading extension, sends it with an
 * empty parameter map and deletes it only on HTTP 200.
 */
package com.evrario.lib_android_uatu.tasks

import com.evrario.lib_android_uatu.file.LogFileOperator
import com.evrario.lib_android_uatu.network.NetworkUtils
import java.io.File
import java.net.HttpURLConnection
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UploadLogFileTask(private val request: Params) {

    data class Params(val logFile: File)

    fun execute() {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                val params = HashMap<String, String>()
                // A missing file ends the IO block before any rename or upload.
                if (!request.logFile.exists()) return@async

                val logFile = request.logFile

                val targetLogFile = LogFileOperator.changeLogFileExtName(logFile,
                    LogFileOperator.EnumLogFileStatus.UPLOADING
                )

                // A null rename result skips the upload, and any non-200 status leaves the renamed
                // file on disk.
                if (targetLogFile != null) {
                    if (targetLogFile.exists()) {
                        val uploadStateCode = NetworkUtils.uploadFile(params, targetLogFile.absolutePath)
                        if (uploadStateCode == HttpURLConnection.HTTP_OK) {
                            LogFileOperator.deleteFile(targetLogFile)
                        }
                    }
                }
            }.await()
        }
        
    }
}
