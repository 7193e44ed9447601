/*
 * Adds helpers on the shown receiver types that pass task execution to the MultiThreadManager
 * bound to origin. runOnIOThread runs a lambda on the IO dispatcher and hands its result back in
 * lifecycleScope.
 */
package com.evrario.lib.multithreading.ext

import androidx.appcompat.app.d_2
import androidx.lifecycle.lifecycleScope
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import e.g.b.c.e.g_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Result arrives asynchronously through callback.
 */
fun <Params : IParams, Response, Task : ITask<Params, Response>> g_2<d_2>.execute(
    params: Params,
    clazz: Class<Task>,
    callback: (Task) -> Unit
) {
    MultiThreadManager.with(this.origin).execute(params, clazz, callback)
}

/**
 * Runs on the calling thread and returns the finished task.
 */
fun <Params : IParams, Response, Task : ITask<Params, Response>> g_2<d_2>.executeSync(
    params: Params,
    clazz: Class<Task>
): Task {
    return MultiThreadManager.with(this.origin).executeSync(params, clazz)
}

/**
 * If lifecycleScope is cancelled before task completes, callback does not run.
 */
fun <T> d_2.runOnIOThread(
    task: () -> T,
    callback: (T) -> Unit
) {
    lifecycleScope.launch {
        val result = withContext(Dispatchers.IO) {
            task()
        }
        callback(result)
    }
}
