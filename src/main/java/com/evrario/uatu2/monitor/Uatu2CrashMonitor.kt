package com.evrario.uatu2.monitor

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager
import com.evrario.uatu2.helper.logcat
import com.evrario.uatu2.model.uelog.Uatu2CrashLog

internal object Uatu2CrashMonitor : Thread.UncaughtExceptionHandler {

    private var originDefaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    private var started = false

    private fun collectException(thread: Thread, ex: Throwable?) {
        if (ex == null) {
            return
        }
        Uatu2.log(Uatu2CrashLog(logcat(ex)))
        // 崩溃发生前，同步写入本地，确保日志不丢失
        Uatu2MemCacheManager.writeMemToFileSync()
        // Passing on to the previous default handler keeps the usual crash behaviour after
        // logging.
        originDefaultUncaughtExceptionHandler?.uncaughtException(thread, ex)
    }

    fun start() {
        // Saved before being replaced so this handler can delegate to it; a second start keeps the
        // first saved handler, so no chain of handlers can lead back here.
        if (!started) originDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        started = true
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        collectException(t, e)
    }
}
