/*
 * Reads a task's execute mode from its class annotation and applies it before the task runs.
 */
@file:JvmName("MultiThreadManagerKt")

package com.evrario.lib.multithreading

import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.multithreading.annotation.getTaskTypeValue
import com.evrario.lib.multithreading.recorder.TaskRecorderProxy
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask

/**
 * A class without the annotation is treated as Normal.
 */
fun <RequestParams : IParams, Response, Task : ITask<RequestParams, Response>> Task.getExecuteMode() = getTaskTypeValue(this::class.java)
        ?: ExecuteMode.Normal

internal fun <RequestParams : IParams, Response, Task : ITask<RequestParams, Response>> Task.handleExecuteMode() {
    when (getExecuteMode()) {
        // SingleInstance asks the shared operator to cancel tasks of this exact runtime class.
        // Other modes leave existing tasks alone.
        ExecuteMode.SingleInstance -> TaskRecorderProxy.operator.cancel(this::class.java)
        else -> {
            //do nothing
        }
    }
}
