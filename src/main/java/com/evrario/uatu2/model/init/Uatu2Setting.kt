package com.evrario.uatu2.model.init

/**
 * Uatu2 的缓存与上传策略，时间单位为毫秒
 */
class Uatu2Setting(
    /** 轮询上传的间隔 */
    val uploadPollingInterval: Long = 60 * 1000L,
    /** 两次上传之间的最短间隔 */
    val minUploadInterval: Long = 30 * 1000L,
    /** 内存中最多缓存的日志条数，超过后写入文件 */
    val maxMemCacheCount: Int = 100,
    /** 缓存文件的有效期 */
    val fileValidTime: Long = 3 * 24 * 60 * 60 * 1000L,
    /** 单个缓存文件可继续写入的最大字节数 */
    val maxFileSize: Long = 256 * 1024L
)
