/*
 * Buffers log entries in memory and moves them out in two ways. When the buffer's byte size
 * reaches the configured cap, they go to a file task; when the polling timer fires and the minimum
 * upload interval has passed, they go to an upload task. A PollingHelper timer with a fixed id and
 * action drives the upload path through the private listener. Every buffer change goes through the
 * synchronized logOperate, which owns memoryLogs and memoryLogSize. The last upload time lives in
 * shared preferences, so the interval check carries across restarts.
 */
package com.evrario.lib_android_uatu.managers

import com.google.gson.Gson
import com.solrodor.polling.PollingHelper
import com.solrodor.polling.PollingListener
import com.evrario.lib_android_uatu.EnumLogLevel
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuUtils
import com.evrario.lib_android_uatu.model.DeviceReportModel
import com.evrario.lib_android_uatu.model.NetworkReportModel
import com.evrario.lib_android_uatu.model.UatuLogModel
import com.evrario.lib_android_uatu.tasks.UploadLogContentTask
import com.evrario.lib_android_uatu.tasks.WriteLogToFileTask
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object LogManager{
    const val LOG_POLLING_ID = 1369
    const val LOG_POLLING_ACTION = "uatu_poling_action"


    ///内存中的日志
    val memoryLogs:MutableList<UatuLogModel> = mutableListOf()

    /**
     * Running total of the UTF-8 byte length of each buffered entry's Gson JSON. It is reset to 0
     * whenever the buffer is handed off.
     */
    var memoryLogSize:AtomicLong = AtomicLong(0L)

    private val pollingListener:PollingListener = object: PollingListener {
            override fun onPolling(id: Int, action: String?) {
                // Only this manager's id and action trigger an upload, and it is always a
                // non-forced one.
                if (id == LOG_POLLING_ID && action == LOG_POLLING_ACTION) {
                    UatuUtils.testLog("轮询到：${Calendar.getInstance().timeInMillis}")
                    logOperate(SealedLogOperateType.UploadMemoryLogs(EnumLogLevel.INFO,isForce = false))
                }
            }
        }

    /**
     * Kept in preferences, so 0 on first run lets the first poll pass the interval check.
     */
    private var lastUploadTime: Long
        get() = Uatu.uatuSharePreferencesUtils.getLong("uatu_upload_log_key", 0L)
        set(value) {
            Uatu.uatuSharePreferencesUtils.putLong("uatu_upload_log_key", value)
        }

    /**
     * 这里会有并发问题，进行同步。
     */
    @Synchronized
    fun logOperate(operateType: SealedLogOperateType){
        when(operateType){
            is SealedLogOperateType.AddedLog ->{
                // log_type comes from the report's runtime class: network, device, otherwise
                // custom.
                val logModel = UatuLogModel(
                    log_type = when(operateType.log){
                        is NetworkReportModel<*> -> "network"
                        is DeviceReportModel<*> -> "device"
                        else -> "custom"
                    },
                    log_level = operateType.level.text,
                    loginUser = operateType.log.passuid,
                    additional_info = operateType.log
                )
                memoryLogs.add(logModel)
                val gsonString = Gson().toJson(logModel)
                // For example, a 300-character ASCII JSON adds 300 to the total.
                memoryLogSize.set(memoryLogSize.get() + gsonString.toByteArray().size) ///存储的是按照utf8格式的

                UatuUtils.testLog("已存内存${memoryLogSize.get()}  条数${memoryLogs.size}  存入内存log: $gsonString ")

                if(memoryLogSize.get()>=Uatu.config.maxMemoryLogSize){
                    // The buffer is copied before clearing, so the file task gets its own list
                    // while the shared buffer is refilled.
                    val tempMemoryLogs = mutableListOf<UatuLogModel>().apply { addAll(memoryLogs) }
                    memoryLogs.clear()
                    memoryLogSize.set(0L)
                    WriteLogToFileTask(WriteLogToFileTask.Params(tempMemoryLogs)).execute()
                }
            }
            is SealedLogOperateType.UploadMemoryLogs ->{
                val currentTime =  Calendar.getInstance(Locale.CHINA).timeInMillis
                // With the 30,000 ms default, a poll 20 s after the last upload leaves the logs
                // buffered, while one 31 s after uploads them. isForce is only passed to the task
                // and does not bypass this check.
                if(currentTime  - lastUploadTime> Uatu.config.minUploadTimeInterval){
                    // An empty buffer is still handed to the upload task.
                    val tempMemoryLogs = mutableListOf<UatuLogModel>().apply { addAll(memoryLogs) }
                    memoryLogs.clear()
                    memoryLogSize.set(0L)
                    UploadLogContentTask(UploadLogContentTask.Params(tempMemoryLogs,operateType.level,operateType.isForce)).execute()
                    // The time is recorded right after the task starts, before any result is
                    // known.
                    lastUploadTime =  Calendar.getInstance(Locale.CHINA).timeInMillis

                }
            }
        }

    }


    fun startPolling(interval: Long? = Uatu.config.uploadTriggerInterval) {
        // A null or zero interval falls back to the configured upload interval.
        val finalInterval = if (interval == null || interval == 0L) Uatu.config.uploadTriggerInterval else interval
        PollingHelper.init(Uatu.application)
        // Any timer already under this id is stopped first; the new one fires with zero initial
        // delay.
        stopPolling()
        PollingHelper.startPollingWithDelay(LOG_POLLING_ID, LOG_POLLING_ACTION, pollingListener, 0L, finalInterval)
    }

    fun stopPolling() {
        PollingHelper.stopPolling(LOG_POLLING_ID)
    }
    /**
     * Takes seconds, while startPolling takes milliseconds: 120 becomes 120,000. Null or 0 uses
     * the configured interval.
     */
    fun resetPollingInterval(intervalSeconds: Long?) {
        stopPolling();
        val interval = if (intervalSeconds == null || intervalSeconds == 0L) Uatu.config.uploadTriggerInterval else intervalSeconds * 1000
        startPolling(interval)
    }
}
