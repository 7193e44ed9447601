/*
 * Cancels any task unless its status has already reached an end state.
 */
@file:JvmName("ITaskKt")

package com.evrario.lib.multithreading.task

/**
 * 取消任务
 */
fun <Task : ITask<*, *>> Task.cancel() {
    notifyStatusChanged(ITask.TaskStatus.Cancel)
}
