/*
 * Reads a class's TaskExecuteMode annotation to get its execution mode, and returns null when the
 * annotation is absent.
 */
package com.evrario.lib.support.websdk.network.anno

private fun isTaskTypePresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(TaskExecuteMode::class.java)
}

fun Class<*>.getTaskTypeValue(): ExecuteMode? {
    var mode: ExecuteMode? = null
    if (isTaskTypePresent(this)) {
        mode = this.getAnnotation(TaskExecuteMode::class.java)?.type!!
    }
    return mode
}
