/*
 * Serializes log operations (add to the memory cache, upload, clear memory and files) through
 * handle, which throws if Uatu2 is not initialized. Upload sends the memory cache first and moves
 * on to the file cache only when that succeeds. A polling timer calls handle periodically but
 * skips uploads closer together than the configured minimum interval.
 */
package com.evrario.uatu2.manager

import com.solrodor.polling.PollingHelper
import com.solrodor.polling.PollingListener
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheManager
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager
import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.helper.Uatu2TimeUtil
import com.evrario.uatu2.helper.log

object Uatu2LogManager {

    private const val POLLING_ID = 200826311
    private const val POLLING_ACTION = "Uatu2"

    /**
     * Starts at 0, so the first poll passes the interval check.
     */
    private var lastUploadTime = 0L

    private fun clear() {
        Uatu2MemCacheManager.clear()
        Uatu2FileUtil.clearAllLogFile()
    }

    private fun upload() {
        // The file cache is uploaded and expired files pruned only when the memory upload callback
        // reports true.
        Uatu2MemCacheManager.upload {
            if (it) {
                Uatu2FileCacheManager.upload()
                Uatu2FileCacheManager.clearExpiredFiles()
            }
        }
        // Recorded when the upload is started, not when it finishes or succeeds.
        lastUploadTime = System.currentTimeMillis()
    }

    /**
     * Locks on the object, so polling-triggered uploads cannot interleave with adds or clears from
     * other callers.
     */
    @Synchronized
    fun handle(mode: Uatu2LogOperateMode) {
        if (Uatu2.isInit().not()) {
            throw Exception("Uatu2 init fail")
        }

        when (mode) {
            is Uatu2LogOperateMode.UploadLog -> {
                upload()
            }
            is Uatu2LogOperateMode.ClearAllLog -> {
                clear()
            }
            is Uatu2LogOperateMode.AddLog -> {
                Uatu2MemCacheManager.add(mode.log)
            }
        }
    }

    /**
     * First poll fires after 3000 ms, then every interval ms; e.g. if minUploadInterval exceeds
     * interval, some polls are skipped.
     */
    fun startUploadPolling(interval: Long = Uatu2.setting.uploadPollingInterval) {
        PollingHelper.init(Uatu2.application)
        PollingHelper.startPollingWithDelay(POLLING_ID, POLLING_ACTION, object : PollingListener {
            override fun onPolling(id: Int, action: String?) {
                if (id == POLLING_ID && action == POLLING_ACTION) {
                    log("轮询触发上传：${Uatu2TimeUtil.getCurrentTime()}")
                    if (System.currentTimeMillis() - lastUploadTime > Uatu2.setting.minUploadInterval) {
                        handle(Uatu2LogOperateMode.UploadLog)
                    } else {
                        log("此次轮训上传过于频繁，下次轮训重试或配置合适的最短日志缓存上传间隔")
                    }
                }
            }
        }, 3000, interval)
    }

}
