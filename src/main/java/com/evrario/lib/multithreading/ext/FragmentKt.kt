/*
 * Fragment versions of the execution helpers, each forwarding to MultiThreadManager.with(origin).
 * The IO helper runs the lambda off the main thread and passes the result to callback in the
 * fragment's lifecycleScope.
 */
package com.evrario.lib.multithreading.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import e.g.b.c.e.g_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Non-blocking; the task is delivered to callback after it finishes.
 */
fun <Params : IParams, Response, Task : ITask<Params, Response>> g_2<Fragment>.execute(
    params: Params,
    clazz: Class<Task>,
    callback: (Task) -> Unit
) {
    MultiThreadManager.with(this.origin).execute(params, clazz, callback)
}

/**
 * Blocks the caller until the task has run, then returns it.
 */
fun <Params : IParams, Response, Task : ITask<Params, Response>> g_2<Fragment>.executeSync(
    params: Params,
    clazz: Class<Task>
) : Task {
    return MultiThreadManager.with(this.origin).executeSync(params, clazz)
}

/**
 * Callback is resumed in lifecycleScope, so it is dropped once that scope is cancelled.
 */
fun <T> Fragment.runOnIOCallbackOnMainThread(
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
