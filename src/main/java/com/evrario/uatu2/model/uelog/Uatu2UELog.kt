/*
 * Models each behaviour log as a type tag plus its own list of fields, rendered as one "*"-joined
 * line that the memory cache joins into an upload. Subclasses supply only fields.
 */
package com.evrario.uatu2.model.uelog

import com.google.gson.Gson

/**
 * 一条用户行为日志，上报格式为 "时间*类型*字段1*字段2..."
 */
abstract class Uatu2UELog(val logType: String) {
    /**
     * The time the log object was created, not the time it is uploaded.
     */
    val time: Long = System.currentTimeMillis()

    protected abstract val fields: List<Any?>

    /**
     * A page switch from "A" to "B" made at time 1000 renders as "1000*pageswitch*A*B". A null
     * field renders as "null".
     */
    override fun toString(): String = (listOf(time, logType) + fields).joinToString("*")
}

/** 应用启动或回到前台 */
class Uatu2AppStartLog(val type: Uatu2AppStartType) : Uatu2UELog("appstart") {
    override val fields: List<Any?> get() = listOf(type.value)
}

/** 应用退到后台或被杀死 */
class Uatu2AppEndLog(val type: Uatu2AppEndType) : Uatu2UELog("append") {
    override val fields: List<Any?> get() = listOf(type.value)
}

/** 页面切换：从 from 到 to */
class Uatu2PageSwitchLog(val from: String, val to: String) : Uatu2UELog("pageswitch") {
    override val fields: List<Any?> get() = listOf(from, to)
}

/** 崩溃，内容为异常堆栈 */
class Uatu2CrashLog(val stackTrace: String) : Uatu2UELog("crash") {
    override val fields: List<Any?> get() = listOf(stackTrace)
}

/** 自定义事件，非文本内容以 JSON 记录 */
class Uatu2CustomLog(val content: Any?) : Uatu2UELog("custom") {
    /**
     * A String goes in as it is; any other value goes through Gson.
     */
    override val fields: List<Any?> get() = listOf(content as? String ?: Gson().toJson(content))
}

/** 控件操作（点击、长按、手势） */
class Uatu2OperationLog(
    val type: Uatu2OperationType,
    val index: Int,
    val pageName: String,
    val viewId: String,
    val content: String?
) : Uatu2UELog(type.value) {
    /**
     * The tag is the operation type's value, followed by page, view id, index and content, in that
     * order.
     */
    override val fields: List<Any?> get() = listOf(pageName, viewId, index, content)
}
