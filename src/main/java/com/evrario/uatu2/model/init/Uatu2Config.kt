package com.evrario.uatu2.model.init

/**
 * Uatu2 的接入配置：isDebug 时日志打印到 logcat 并上报到测试采集端
 */
class Uatu2Config(
    var isDebug: Boolean = false,
    var appId: String = "",
    var userSecret: String = ""
)
