/*
 * Wraps one task as a record; data-class equality compares the wrapped task.
 */
package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.task.ITask

data class MultiThreadTaskRecord<Task : ITask<*, *>>(override val task: Task) : ITaskRecord<Task>
