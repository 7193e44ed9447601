package com.solrodor.polling

/**
 * description   : 轮询项：轮询id、事件标识、延迟时长和轮询间隔
 */
class PollingModel(
    val pollingId: Int,
    /**
     * 轮询监听，只作参数校验，不保存
     */
    listener: PollingListener,
    val actionName: String,
    /**
     * 延迟轮询的时长
     */
    val delayMillis: Long,
    /**
     * 轮询间隔
     */
    val intervalMillis: Long
)
