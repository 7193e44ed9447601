/*
 * Reads the TaskExecuteMode annotation from a class by reflection.
 */
@file:JvmName("TaskExecuteModeKt")

package com.evrario.lib.multithreading.annotation

import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.anno.TaskExecuteMode

private fun Class<*>.isTaskTypePresent() = isAnnotationPresent(TaskExecuteMode::class.java)

/**
 * Returns null when the annotation is missing, which lets callers choose their own default.
 */
fun getTaskTypeValue(clazz: Class<*>): ExecuteMode? =
    if (clazz.isTaskTypePresent()) clazz.getAnnotation(TaskExecuteMode::class.java).type else null
