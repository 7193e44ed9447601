/*
 * Base class for tasks that carry request parameters and a result. Request fields are read lazily
 * from params on first access, so params must be set before then. execute hands the task itself to
 * an executor from HttpClient, which fills rawResult or exception and moves taskStatus through
 * notifyResponseStateChange. toString sums up path, state, result and parameters.
 */
package network.task

import app.http.client.HttpClient
import com.evrario.lib.multithreading.task.MultiThreadTask
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.anno.getRequestMethodValue
import com.evrario.network2.params.AbsRequestParams
import com.evrario.network2.params.Header
import java.io.File
import java.io.InputStream

/**
 * requestMethod is fixed at construction from the concrete subclass's class, and taskStatus starts
 * as Idle.
 */
abstract class NetworkTask<RequestData : AbsRequestParams, Response> : MultiThreadTask<RequestData, Response>() {
    override var response: Response? = null
    /**网络请求的具体链接 */
    val host: String by lazy { params.host }
    /**网络请求的具体链接 */
    val path: String by lazy { params.path }
    /**表单参数 */
    val formParams: Map<String, String> by lazy { params.formParams }
    /**上传文件参数 */
    val fileParams: Map<String, File> by lazy { params.fileParams }
    /**请求的URL参数 */
    val urlParams: Map<String, String?> by lazy { params.urlParams }
    /**请求头 */
    val headers: Header by lazy { params.headers }
    /**请求Task的异常对象 */
    var exception: Exception? = null
    /**请求Task返回的结果 */
    var rawResult: String? = null
    /**请求Task的请求方式 */
    internal val requestMethod : RequestMethodEnum = getRequestMethodValue(javaClass)
    /**请求Task的状态 */
    internal var taskStatus: TaskStatus2 = TaskStatus2.Idle
        set(value) {
            field = value
        }
    /**更新请求Task的状态 */
    internal fun notifyResponseStateChange(type: TaskStatus2) {
        taskStatus = type
    }
    /**处理任务的网络请求模块 */
    override fun execute() {
        HttpClient.create().newClient().execute(this)
    }
    /**请求Task的输入流 */
    internal var responseStream: InputStream? = null
    override fun toString(): String {
        StringBuilder("<path : $host$path>").apply {
            // State is shown only for Success, Failure and Loading, as the class name of the
            // status object, for example "network.task.TaskStatus2$Success". Idle and Running
            // print only path and parameters.
            if (taskStatus == TaskStatus2.Success || taskStatus == TaskStatus2.Failure || taskStatus == TaskStatus2.Loading) {
                append("\n <state : ${taskStatus.javaClass.name}>")
            }
            // response is printed only after success.
            if (taskStatus == TaskStatus2.Success) {
                append(" <result : ${response?.toString()}>")
            }
            if (formParams.isNotEmpty()) {
                append("\n <form param : $formParams>")
            }
            if (urlParams.isNotEmpty()) {
                append(" <url param : $urlParams>")
            }
        }.run {
            return toString()
        }
    }
}
