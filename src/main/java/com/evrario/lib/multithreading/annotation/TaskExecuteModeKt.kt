@file:JvmName("TaskExecuteModeKt")

package com.evrario.lib.multithreading.annotation

private fun Class<*>.isTaskTypePresent() = isAnnotationPresent(TaskExecuteMode::class.java)

/**
 * Returns null when the class has no TaskExecuteMode annotation.
 */
fun getTaskTypeValue(clazz: Class<*>): ExecuteMode? =
    if (clazz.isTaskTypePresent()) clazz.getAnnotation(TaskExecuteMode::class.java).type else null
