/*
 * Buffers behaviour logs in memory and passes them on. add appends under the object's lock and,
 * once the count reaches maxMemCacheCount, moves the whole batch to the file cache. upload takes
 * the batch and sends it, writing it to the file cache if the send fails. takeAll copies and
 * empties the list in one locked step, so each log leaves memory by one path only.
 */
package com.evrario.uatu2.cache.memory

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheManager
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.network.task.Uatu2NetWorkTask

/**
 * 内存中的日志缓存：满额写入文件，上传失败的日志也转存文件
 */
internal object Uatu2MemCacheManager {

    private val logs = mutableListOf<Uatu2UELog>()

    @Synchronized
    private fun takeAll(): List<Uatu2UELog> = logs.toList().also { logs.clear() }

    @Synchronized
    fun add(log: Uatu2UELog) {
        logs.add(log)
        // With the default of 100, the 100th add writes all 100 logs and leaves the list empty.
        if (logs.size >= Uatu2.setting.maxMemCacheCount) {
            Uatu2FileCacheManager.write(takeAll())
        }
    }

    @Synchronized
    fun clear() = logs.clear()

    /**
     * 上传内存中的日志；没有日志时直接算作成功
     */
    fun upload(callback: (Boolean) -> Unit) {
        // Logs added after this point wait for the next upload or flush.
        val list = takeAll()
        if (list.isEmpty()) {
            // Called at once, on the caller's thread, when there is nothing to send.
            callback(true)
            return
        }
        Uatu2NetWorkTask.uploadLog(Uatu2NetWorkTask.Uatu2LogUploadType.Memory(list)) { success ->
            if (!success) Uatu2FileCacheManager.write(list)
            callback(success)
        }
    }

    fun writeMemToFileSync() {
        Uatu2FileCacheManager.writeSync(takeAll())
    }
}
