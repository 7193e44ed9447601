/*
 * Tag-scoped entry point for running, finding and cancelling tasks. cancel and findTask look up
 * the record list for the operator's tag through TaskRecorderProxy. execute hands the request and
 * the tag to WebTaskManager, together with a callback that routes the execution result to
 * executeResultFun, which subclasses override to keep what they need.
 */
package com.evrario.lib.support.websdk.network.core.operator

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.network.core.recorder.TaskRecorderProxy
import com.evrario.lib.support.websdk.params.SealedRequestParams

/**
 * 任务操作器
 */
abstract class AbsTaskOperator(val tag: String? = null) {
    /**
     * 根据class 对任务进行取消
     */
    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> cancel(c: Class<Task>) {
        // Matches the exact task class, not subclasses, and does nothing when no list exists for
        // the tag.
        TaskRecorderProxy.getRecordListByTag(tag)?.findTaskByClass(c)?.forEach {
            it.cancelRequest()
        }
    }

    /**
     * 根据class 获取任务列表
     */
    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> findTask(c: Class<Task>): List<Task> {
        return arrayListOf<Task>().also { list ->
            TaskRecorderProxy.getRecordListByTag(tag)?.findTaskByClass(c)?.forEach {
                (it.task as? Task)?.apply {
                    list.add(this)
                }
            }

        }
    }

    /**
     * 执行
     */
    open fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> execute(
        param: RequestData,
        clazz: Class<Task>,
        callback: (Task) -> Unit
    ) {
        // The tag passed here decides which record list the new task joins, which is the same list
        // that cancel and findTask search.
        WebTaskManager.executeInternal(param, clazz, callback, tag) { absRecord, o ->
            executeResultFun(absRecord, o)
        }
    }

    /**
     * Empty hook, called with the record and whatever the execution produced.
     */
    internal open fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> executeResultFun(
        absRecord: AbsRequestRecord<RequestData, Response, Task>,
        o: Any? //任务执行后的结果对象
    ) {

    }
}
