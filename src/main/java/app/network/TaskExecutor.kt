/*
 * Runs network tasks either inline on the caller's thread or on one shared thread pool. Both paths
 * create a fresh task through reflection and attach the request model before it runs. The
 * synchronous path returns the finished task to the caller, while the asynchronous path hands the
 * task to its callback.
 */
package app.network

import android.util.Log
import com.evrario.pass.core.async.CallbackAsyncTask
import com.evrario.pass.core.model.request.AbsBaseRequestModel
import java.util.concurrent.Executors

object TaskExecutor {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent async requests
     * are not queued behind a fixed thread count.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * 同步执行任务，执行完成后返回任务实例
     */
    fun <RequestParamsType : AbsBaseRequestModel, ResultType, TaskType : NetworkTask<RequestParamsType, ResultType>> execute(
            operatorClass: Class<TaskType>,
            requestParamModel: RequestParamsType): TaskType {
        // newInstance needs an accessible no-argument constructor; each call builds its own task,
        // so request and response state is not shared between calls.
        val taskInstance = operatorClass.newInstance()
        taskInstance.request = requestParamModel
        taskInstance.executeAction()
        return taskInstance
    }

    /**
     * 所有异步请求都使用executor线程池
     */
    fun <RequestParamsType : AbsBaseRequestModel, ResultType, TaskType : NetworkTask<RequestParamsType, ResultType>> executeAsync(
            operatorClass: Class<TaskType>,
            requestParamModel: RequestParamsType,
            callback: (task: TaskType) -> Unit) {
        val taskInstance = operatorClass.newInstance()
        taskInstance.request = requestParamModel
        Log.e("TaskExecutor","Executors")
        // The prepared task is the execution argument, and the callback is given to the
        // CallbackAsyncTask when it is constructed.
        CallbackTask(callback).executeOnExecutor(executor, taskInstance)
    }

    private class CallbackTask<TaskType : NetworkTask<*, *>>(callback: (task: TaskType) -> Unit)
        : CallbackAsyncTask<TaskType>(callback)

}
