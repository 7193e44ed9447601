/*
 * Uploads collected logs through UploadLogTask, which MultiThreadManager runs. uploadLog lets
 * buildLog produce the string, posts it asynchronously and reports true or false to an optional
 * callback. uploadLogSync formats the memory logs itself and blocks until a result comes back.
 * Both paths judge the task with extStatus and log any error message.
 */
package com.evrario.uatu2.network.task

import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.buildLog
import com.evrario.uatu2.helper.log
import com.evrario.uatu2.model.commonlog.Uatu2CommonLog
import com.evrario.uatu2.model.uelog.Uatu2UELog

internal object Uatu2NetWorkTask {

    sealed class Uatu2LogUploadType {
        class Memory(val modelList: List<Uatu2UELog>) : Uatu2LogUploadType()
        class File(val content: String) : Uatu2LogUploadType()
    }

    fun uploadLog(logs: Uatu2LogUploadType, callback: ((Boolean) -> Unit)?) {
        buildLog(logs) { logString ->
            if (logString.isNullOrEmpty()) return@buildLog else {
                MultiThreadManager.with(Uatu2.application).execute(UploadLogTask.RequestParam(logString), UploadLogTask::class.java) { task ->
                    when (val status = task.extStatus()) {
                        is SealedResponseStatus.Success -> {
                            callback?.invoke(true)
                        }
                        is SealedResponseStatus.Error -> {
                            log(status.message)
                            callback?.invoke(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * 只能在子线程中使用
     * Syncs upload log.
     */
    fun uploadLogSync(logs: Uatu2LogUploadType.Memory): Boolean? {
        // The body is a common header with fixed lat and lng of "0", then "####", then the logs
        // joined by "|"; two logs a and b give header####a|b.
        val content = Uatu2CommonLog(lat = "0", lng = "0").format() +
                "####" +
                logs.modelList.joinToString(separator = "|")
        if (content.isEmpty()) return null
        // executeSync blocks the calling thread until the task finishes, so this must not run on
        // the main thread.
        val result = MultiThreadManager.with(Uatu2.application).executeSync(UploadLogTask.RequestParam(content), UploadLogTask::class.java) as UploadLogTask
        return when (val status = result.extStatus()) {
            is SealedResponseStatus.Success -> {
                true
            }
            is SealedResponseStatus.Error -> {
                log(status.message)
                false
            }
        }
    }
}
