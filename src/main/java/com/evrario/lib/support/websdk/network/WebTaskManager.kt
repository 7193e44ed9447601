/*
 * Entry point for running tasks. It holds the global NetworkConfig and ties callers to a lifecycle
 * tag through with(). executeInternal creates a task from its class, records it under a tag, runs
 * it, and recycles that tag's records after the callback. Before a SingleInstance task runs,
 * running tasks of the same class are cancelled.
 */
package com.evrario.lib.support.websdk.network

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.executor.TaskExecutorProxy
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.network.core.recorder.TaskRecorderProxy
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Interceptor

object WebTaskManager {

    var config: NetworkConfig = NetworkConfig.Builder().build()
        private set

    fun updateConfig(config: NetworkConfig) {
        this.config = config
    }

    /**
     * Setting this rebuilds the config from the current timeout plus this one interceptor; null
     * leaves no interceptors.
     */
    var interceptor: Interceptor? = null
        set(value) {
            field = value
            val builder = NetworkConfig.Builder()
            builder.setTimeOutTime(config.timeOutMills)
            if (field !== null) {
                builder.addInterceptors(listOf(field!!))
            }
            updateConfig(builder.build())
        }

    fun with(context: Context): AbsTaskOperator {
        return addObserver(context)
    }

    fun with(fragment: Fragment): AbsTaskOperator {
        return addObserver(fragment)
    }

    /**
     * A FragmentActivity, or a Fragment that is hosted, added and attached, yields a tag of class
     * name plus toString() and a fragment manager. Any other owner gets a null tag.
     */
    private fun addObserver(owner: Any): AbsTaskOperator {
        var tag: String? = null
        var fragmentManager: FragmentManager? = null
        when (owner) {
            is FragmentActivity -> {
                tag = owner::class.java.name + owner.toString()
                fragmentManager = owner.supportFragmentManager
            }
            is Fragment -> {
                // Reading Fragment state can throw; the error is swallowed and the tag stays null.
                try {
                    if (owner.host != null && owner.isAdded && owner.activity != null) {
                        val fragmentTag = owner::class.java.name + owner.toString()
                        fragmentManager = owner.childFragmentManager
                        tag = fragmentTag
                    }
                } catch (e: Exception) {
                    // 无法获取 Fragment 的状态时，不绑定生命周期
                }
            }
        }
        return TaskRecorderProxy.createRecordList(tag, fragmentManager).operator
    }

    private fun <RequestParams : SealedRequestParams, Response, Task : SFTask<RequestParams, Response>> handleExecuteMode(
        task: Task
    ) {
        when (task.executeMode) {
            // Every task of the same class found still Executing is cancelled; tasks in other
            // states are left alone.
            ExecuteMode.SingleInstance -> {
                TaskRecorderProxy.findTaskByClass(task::class.java).forEach { record ->
                    if (record.task.taskStatus == TaskStatus.Executing) {
                        record.cancelRequest()
                    }
                }
            }
            else -> {
            }
        }
    }

    internal fun <RequestParams : SealedRequestParams, Response, Task : SFTask<RequestParams, Response>> executeInternal(
        param: RequestParams,
        clazz: Class<Task>,
        callback: (Task) -> Unit,
        tag: String?,
        block: ((AbsRequestRecord<RequestParams, Response, Task>, Any?) -> Unit)? = null
    ): Any? {
        // The task class needs a no-argument constructor, or newInstance throws.
        val request = clazz.newInstance().apply {
            this.request = param
            handleExecuteMode(this)
        }
        val requestRecord = NetworkLib.getNetworkImpl().getRequestRecord(request, callback)
        // The record is stored under tag before execution starts.
        TaskRecorderProxy.addRecord(tag, requestRecord)
        // On completion the caller's callback runs first, then the tag's record list is recycled.
        val requestNo = TaskExecutorProxy.execute(requestRecord.task) {
            requestRecord.callback.invoke(it)
            TaskRecorderProxy.getRecordListByTag(tag)?.recycle()
        }
        // block receives the record and the executor's request number, which is also returned.
        block?.invoke(requestRecord, requestNo)
        return requestNo
    }

    /**
     * Recycles the record list kept under the null tag, which is the tag that unbound owners get.
     */
    internal fun recycle() {
        TaskRecorderProxy.getRecordListByTag(null)?.recycle()
    }

}
