/*
 * Base class for every network task. It carries the request parameters, the raw and parsed
 * response, any exception and a status that WebTaskManager and toString read. Execute mode and
 * request method are read from the subclass's annotations when the task is created. Callers must
 * assign request first. doBeforeExecute and doAfterExecute are hooks around the request, and
 * executeCallback controls how the result reaches its callback.
 */
package com.evrario.lib.support.websdk.network

import com.evrario.lib.support.websdk.network.anno.ExecuteMode
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnum
import com.evrario.lib.support.websdk.network.anno.getRequestMethodValue
import com.evrario.lib.support.websdk.network.anno.getTaskTypeValue
import com.evrario.lib.support.websdk.params.SealedRequestParams
import java.io.InputStream
import okhttp3.CookieJar
import org.json.JSONObject

/**
 * @Description :
 * 1.设计该抽象类是用于处理所有网络请求相关的事务，外部可以继承该抽象类，或者其子类来处理相关逻辑（包含接口请求的配置，数据解析，以及各个请求的异常处理等）
 */
abstract class SFTask<RequestData : SealedRequestParams, Response> constructor() {

    /**
     * 请求参数
     */
    lateinit var request: RequestData

    /**
     * 读取应答内容
     */
    var rawResult: String? = null

    /**
     * 流数据
     */
    internal var responseStream: InputStream? = null

    /**
     * 读取应答内容并转为json对象
     */
    var totalResponseJsonObject: JSONObject? = null

    /**
     * 应答并解析结果
     */
    open var response: Response? = null

    /**
     * 任务执行状态
     */
    internal var taskStatus: TaskStatus = TaskStatus.UnExecute

    /**
     * 执行错误的异常信息(在请求应答发生错误的时，该对象表示错误)
     */
    var exception: Exception? = null

    /**
     * Updates taskStatus. WebTaskManager reads this status to find Executing tasks to cancel in
     * SingleInstance mode.
     */
    internal fun notifyResponseStateChange(type: TaskStatus) {
        this.taskStatus = type
    }

    /**
     * 获取当前任务的执行模式
     */
    internal val executeMode = ((this.javaClass.getTaskTypeValue()) ?: ExecuteMode.Normal)

    /**
     * 获取当前任务的请求方式
     */
    internal val requestMethod: RequestMethodEnum = this.javaClass.getRequestMethodValue()


    /**
     * 网络请求之后的处理，可用于处理接口错误
     */
    open fun doAfterExecute() {
    }

    /**
     * 在执行请求之前调用，可用于修改request请求内容
     */
    open fun doBeforeExecute() {

    }

    /**
     * 执行回调
     */
    open fun <Task> executeCallback(task: Task, callback: (Task) -> Unit) {
        // Runs the callback at once on the calling thread; overriding this changes how results are
        // delivered.
        callback.invoke(task)
    }

    /**
     * Each concrete task must supply a CookieJar; BaseTask returns SfCookieJar.
     */
    abstract fun getCookieJar(): CookieJar

    /**
     * 获取该请求的host
     */
    open fun getHost(): String = request.host

    /**
     * 获取该请求的路径
     */
    open fun getPath(): String = request.path

    /**
     * 获取该请求下的参数
     */
    open fun getUrlParams(): Map<String, String> = request.urlParams

    /**
     * 获取该请求下的参数
     */
    open fun getFormParams(): Map<String, String> = request.formParams

    /**
     * Reads request through getHost, so calling it before the lateinit request is assigned throws.
     */
    override fun toString(): String {
        val s = StringBuilder("<path : ${getHost()}${getPath()}>")
        // State is shown only for finished tasks (Success, Fail, Cancel), and the result only on
        // Success; empty parameter maps are left out.
        if (taskStatus == TaskStatus.Success || taskStatus == TaskStatus.Fail || taskStatus == TaskStatus.Cancel) {
            s.append("\n <state : ${taskStatus.javaClass.name}>")
        }
        if (taskStatus == TaskStatus.Success) {
            s.append(" <result : ${response?.toString()}>")
        }
        if (getFormParams().isNotEmpty()) {
            s.append("\n <form param : ${getFormParams()}>")
        }
        if (getUrlParams().isNotEmpty()) {
            s.append(" <url param : ${getUrlParams()}>")
        }
        return s.toString()
    }

}
