/*
 * Runs log-file housekeeping, upload and writes off the calling thread by delegating file work to
 * Uatu2FileUtil. Each method except writeSync launches a Main-dispatcher coroutine on GlobalScope
 * that awaits an IO coroutine, so these calls return before the work happens. Upload renames each
 * file to the UPLOADING extension before sending it. On success it deletes the file; on failure it
 * renames the file back to NORMAL. Asynchronous writes are serialized through writeMutex.
 */
package com.evrario.uatu2.cache.file

import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.network.task.Uatu2NetWorkTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Uatu2 file cache manager
 *
 */
internal object Uatu2FileCacheManager {

    /**
     * Serializes writes to the log files
     */
    private val writeMutex = Mutex()

    /**
     * Returns at once; callers cannot tell when expired files have actually been removed.
     */
    fun clearExpiredFiles() {
        // 全局协程作用域，可以完成粗暴清除满足条件的全部缓存文件，但是会涉及到IO操作，所以需要用到协程异步完成
        GlobalScope.launch(Dispatchers.Main) {
            // 先声明协程，异步执行
            val deferred = GlobalScope.async(Dispatchers.IO) {
                Uatu2FileUtil.clearExpiredLogFile()
            }
            // 再调用协程，实际执行异步逻辑
            deferred.await()
        }
    }

    fun upload() {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                Uatu2FileUtil.validLogFiles()?.let { files ->
                    for (file in files) {
                        // Returning from the async block ends the whole loop, so files after a
                        // missing one are left for a later call.
                        if (!file.exists()) {
                            return@async
                        }
                        //修改文件拓展名
                        val newFile = Uatu2FileUtil.changeLogFileExtName(file, Uatu2FileCacheExtName.UPLOADING)
                        // A failed rename (null or missing result) likewise stops processing of
                        // all remaining files.
                        if (newFile == null || !newFile.exists()) {
                            return@async
                        }
                        //发送请求
                        Uatu2NetWorkTask.uploadLog(Uatu2NetWorkTask.Uatu2LogUploadType.File(Uatu2FileUtil.read(newFile))) { hasSuccess ->
                            if (hasSuccess) {
                                //请求成功，删除本地日志文件
                                newFile.delete()
                            } else {
                                //请求失败，恢复拓展名
                                GlobalScope.async(Dispatchers.IO) {
                                    // The rename back runs in a separate IO coroutine that nothing
                                    // awaits.
                                    Uatu2FileUtil.changeLogFileExtName(newFile, Uatu2FileCacheExtName.NORMAL)
                                }
                            }
                        }
                    }
                }
            }.await()
        }
    }

    fun write(list: List<Uatu2UELog>) {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                // Holding writeMutex keeps two concurrent write calls from interleaving their
                // output; Mutex is not reentrant.
                writeMutex.withLock {
                    Uatu2FileUtil.write(list)
                }
            }.await()
        }
    }

    /**
     * Runs on the caller's thread without taking writeMutex, so it is not ordered against pending
     * write calls.
     */
    fun writeSync(list: List<Uatu2UELog>) {
        Uatu2FileUtil.writeSync(list)
    }
}
