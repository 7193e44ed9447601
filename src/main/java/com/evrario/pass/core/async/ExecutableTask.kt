package com.evrario.pass.core.async

import android.os.AsyncTask

/** A unit of work that TaskExecutor runs, on the calling thread or on its pool. */
interface ExecutableTask {
    fun executeAction()
}

/** Runs the task off the main thread, then hands it to the callback on the main thread. */
open class CallbackAsyncTask<TaskType : ExecutableTask>(private val callback: (task: TaskType) -> Unit) :
        AsyncTask<TaskType, Unit, TaskType>() {

    override fun doInBackground(vararg params: TaskType): TaskType {
        params[0].executeAction()
        return params[0]
    }

    override fun onPostExecute(result: TaskType) {
        callback(result)
    }
}
