/*
 * These are the fragment versions of the activity extensions: a TextViewHolder over a Fragment
 * hands its origin to MultiThreadManager to run ITask classes with a callback or by returning the
 * Task. A fragment can also run a lambda on the IO dispatcher.
 */
package com.evrario.lib.multithreading.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.extensions.TextViewHolder
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <Params : IParams, Response, Task : ITask<Params, Response>> TextViewHolder<out Fragment>.execute(params: Params, clazz: Class<Task>, callback: (Task) -> Unit) {
	MultiThreadManager.with(origin).execute(params, clazz, callback)
}

fun <Params : IParams, Response, Task : ITask<Params, Response>> TextViewHolder<out Fragment>.executeSync(params: Params, clazz: Class<Task>): Task {
	return MultiThreadManager.with(origin).executeSync(params, clazz)
}

// Runs the task on the IO dispatcher and hands its result to the callback in the lifecycle scope.
fun <T> Fragment.runOnIOCallbackOnMainThread(task: () -> T?, callback: (T?) -> Unit) {
	lifecycleScope.launch {
		val result = withContext(Dispatchers.IO) {
			task()
		}
		// lifecycleScope dispatches on the main thread, so the callback may touch views, and a
		// null from the task is passed on as is.
		callback(result)
	}
}
