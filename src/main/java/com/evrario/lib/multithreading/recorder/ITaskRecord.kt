package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.task.ITask

/**
 * 任务记录
 */
interface ITaskRecord<Task : ITask<*, *>> {
    val task: Task
}
