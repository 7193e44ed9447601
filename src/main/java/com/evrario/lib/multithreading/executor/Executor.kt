/*
 * Runs a task's work through a fixed lifecycle: doBeforeExecute, then executeInternal for the
 * status updates and work, then the callback and doAfterExecute unless the task was cancelled. The
 * asynchronous path runs the work on IO and the hooks on main. The synchronous path runs the work
 * on the calling thread.
 */
package com.evrario.lib.multithreading.executor

import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object Executor {
    internal fun <Params : IParams, Response, Task : ITask<Params, Response>> executeInternal(
        task: Task
    ): Task {
        try {
            task.notifyStatusChanged(ITask.TaskStatus.Executing)
            // Checked after the Executing notification, so a cancelled task returns without
            // execute() and without a Success or Fail status.
            if (task.status == ITask.TaskStatus.Cancel) {
                return task
            }
            task.execute()
            task.notifyStatusChanged(ITask.TaskStatus.Success)
        } catch (e: Exception) {
            task.notifyStatusChanged(ITask.TaskStatus.Fail)
        }
        return task
    }

    fun <Params : IParams, Response, Task : ITask<Params, Response>> execute(
        task: Task,
        callback: (task: Task) -> Unit
    ) {
        // Each call creates its own MainScope, which is not tied to any lifecycle.
        MainScope().launch(Dispatchers.Main) {
            task.doBeforeExecute()
            val executeTask = async(Dispatchers.IO) {
                return@async executeInternal(task)
            }
            val executedTask = executeTask.await()
            // Cancel is checked again after the callback, so a cancel made inside the callback
            // skips doAfterExecute.
            if (task.status == ITask.TaskStatus.Cancel) return@launch
            callback.invoke(executedTask)
            if (task.status == ITask.TaskStatus.Cancel) return@launch
            task.doAfterExecute()
        }
    }


    /**
     * Blocks the caller during execute(). doAfterExecute is posted to main and may run after this
     * returns.
     */
    fun <Params : IParams, Response, Task : ITask<Params, Response>> executeSync(task: Task): Task {
        task.doBeforeExecute()
        val executedTask=executeInternal(task)
        if (task.status == ITask.TaskStatus.Cancel) return executedTask
        MainScope().launch(Dispatchers.Main){
            task.doAfterExecute()
        }
        return executedTask
    }
}
