package app.http.client.executor

import com.evrario.network2.params.AbsRequestParams
import network.task.NetworkTask

/**
 * Runs a network task on the calling thread and returns it with its status, reply or exception.
 */
interface TaskExecutor {
    fun <RequestData : AbsRequestParams, Response, Task : NetworkTask<RequestData, Response>> execute(task: Task): Task
}
