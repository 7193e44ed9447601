/*
 * Extension functions let a TextViewHolder over an AppCompatActivity start ITask classes through
 * MultiThreadManager, bound to the holder's origin, either with a callback or by returning the
 * Task. They also let an activity run a lambda on the IO dispatcher.
 */
package com.evrario.lib.multithreading.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.extensions.TextViewHolder
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <Params : IParams, Response, Task : ITask<Params, Response>> TextViewHolder<out AppCompatActivity>.execute(params: Params, clazz: Class<Task>, callback: (Task) -> Unit) {
	MultiThreadManager.with(origin).execute(params, clazz, callback)
}

fun <Params : IParams, Response, Task : ITask<Params, Response>> TextViewHolder<out AppCompatActivity>.executeSync(params: Params, clazz: Class<Task>): Task {
	return MultiThreadManager.with(origin).executeSync(params, clazz)
}

// Runs the task on the IO dispatcher and hands its result to the callback in the lifecycle scope.
fun <T> AppCompatActivity.runOnIOThread(task: () -> T?, callback: (T?) -> Unit) {
	// lifecycleScope is cancelled when the activity's lifecycle is destroyed, so a callback still
	// pending then is never invoked.
	lifecycleScope.launch {
		val result = withContext(Dispatchers.IO) {
			task()
		}
		callback(result)
	}
}
