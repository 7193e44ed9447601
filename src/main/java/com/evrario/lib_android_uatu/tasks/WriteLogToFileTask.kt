/*
 * Writes a batch of log models to file off the main thread: execute returns at once, and a
 * main-dispatcher coroutine awaits an IO block that passes the whole list to
 * LogFileOperator.writeLog.
 */
package com.evrario.lib_android_uatu.tasks

import com.evrario.lib_android_uatu.file.LogFileOperator
import com.evrario.lib_android_uatu.model.UatuLogModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WriteLogToFileTask(private val request: Params) {

    data class Params(val logList: List<UatuLogModel>)

    fun execute() {

        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                LogFileOperator.writeLog(request.logList)
            }.await()
        }
        
    }
}
