package com.evrario.lib.support.websdk.network.anno

private fun isTaskTypePresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(TaskExecuteMode::class.java)
}

/**
 * Returns null when the class carries no TaskExecuteMode annotation.
 */
fun getTaskTypeValue(clazz: Class<*>): ExecuteMode? {
    var mode: ExecuteMode? = null
    if (isTaskTypePresent(clazz)) {
        mode = clazz.getAnnotation(TaskExecuteMode::class.java)?.type()!!
    }
    return mode
}
