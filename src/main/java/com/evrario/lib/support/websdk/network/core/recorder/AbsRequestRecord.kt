/*
 * Base record pairing a running task with the callback it reports to; subclasses extend
 * cancelRequest to stop their own transport.
 */
package com.evrario.lib.support.websdk.network.core.recorder

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.TaskStatus
import com.evrario.lib.support.websdk.params.SealedRequestParams

/**
 * 任务记录器对象
 */
abstract class AbsRequestRecord<RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>>(
    var task: Task,
    var callback: (Task) -> Unit
) {
    companion object {
        const val TAG = "AbsRequestRecord"
    }

    /**
     * 任务取消
     * @return 返回 true 表示取消成功，返回false 则取消失败
     */
    open fun cancelRequest(): Boolean {
        // Returns true here in every case; the task is told it was cancelled whether or not it had
        // already finished.
        task.notifyResponseStateChange(TaskStatus.Cancel)
        return true
    }
}
