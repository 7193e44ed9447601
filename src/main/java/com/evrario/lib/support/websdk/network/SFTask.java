/*
 * Holds everything about one HTTP request and its outcome: request parameters, parsed response,
 * raw text, JSON or stream forms of the body, status and any exception. The execution mode and
 * HTTP method are fixed at construction from the concrete subclass, and the status begins as
 * UnExecute. Code that runs the task moves the status through notifyResponseStateChange or the
 * status setter. It calls doBeforeExecute and doAfterExecute around the request so that subclasses
 * such as BaseTask can react. Host, path and parameters are all delegated to request, which must
 * be set first.
 */
package com.evrario.lib.support.websdk.network;

import com.evrario.lib.support.websdk.network.anno.ExecuteMode;
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnum;
import com.evrario.lib.support.websdk.network.anno.RequestMethodEnumKt;
import com.evrario.lib.support.websdk.network.anno.TaskExecuteModeKt;
import com.evrario.lib.support.websdk.params.SealedRequestParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.util.Map;

import okhttp3.CookieJar;

import org.json.JSONObject;

/**
 * 描述：http请求任务执行载体类 用于封装一个http请求的所有细节
 *
 */

public abstract class SFTask<RequestData extends SealedRequestParams, Response> {

    //请求参数，包括路径和请求参数值
    public RequestData request;
    //返回值
    private Response response;
    //返回值为json的话，将返回值用json封装
    private JSONObject totalResponseJsonObject;
    // 返回值为流的话，将返回值保存为流
    private InputStream responseStream;
    // 返回值的原始数据
    private String rawResult;
    // 请求任务的执行模式
    private final ExecuteMode executeMode;
    // 请求任务的请求方式
    private final RequestMethodEnum requestMethod;
    // 任务状态 未执行？执行中？执行成功？执行失败？
    private TaskStatus taskStatus;
    // 执行过程中遇到的异常
    private Exception exception;

    public SFTask() {
        // Looked up from the runtime subclass, so each subclass declares its own mode; when none
        // is found the task runs in Normal mode.
        ExecuteMode taskTypeValue = TaskExecuteModeKt.getTaskTypeValue(this.getClass());
        executeMode = taskTypeValue == null ? ExecuteMode.Normal : taskTypeValue;
        // Unlike the mode, no default is applied here, so the method is whatever the helper
        // returns for this class.
        requestMethod = RequestMethodEnumKt.getRequestMethodValue(this.getClass());
        taskStatus = TaskStatus.UnExecute.INSTANCE;
    }

    /**
     * Delegates to request; since request starts null, setRequest must be called before this or
     * the other parameter getters.
     */
    public String getHost() {
        return request.getHost();
    }

    public String getPath() {
        return request.getPath();
    }

    public Map<String, String> getFormParams() {
        return request.getFormParams();
    }

    public Map<String, String> getUrlParams() {
        return request.getUrlParams();
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("<path : " + (this.getHost() + this.getPath()) + ">");
        // The state is printed only for finished tasks, meaning Success, Fail or Cancel.
        if (Intrinsics.areEqual(taskStatus, TaskStatus.Success.INSTANCE) ||
                Intrinsics.areEqual(taskStatus, TaskStatus.Fail.INSTANCE) ||
                Intrinsics.areEqual(taskStatus, TaskStatus.Cancel.INSTANCE)) {
            String stateClass = taskStatus != null ? taskStatus.getClass().getName() : null;
            result.append("\n <state : " + stateClass + ">");
        }
        // The response is appended only on success, giving output such as "<path : hostpath>\n
        // <state : ...$Success> <result : ...>".
        if (Intrinsics.areEqual(taskStatus, TaskStatus.Success.INSTANCE)) {
            String resultString = this.getResponse() != null ? this.getResponse().toString() : null;
            result.append(" <result : " + resultString + ">");
        }

        // Parameter maps are listed only when non-empty, and each must be non-null here for
        // isEmpty to be called.
        if (!getFormParams().isEmpty()) {
            result.append("\n <form param : " + (this.getFormParams()) + ">");
        }

        if (!getUrlParams().isEmpty()) {
            result.append(" <url param : " + (this.getUrlParams()) + ">");
        }

        String resultString = result.toString();
        Intrinsics.checkExpressionValueIsNotNull(resultString, "result.toString()");

        return resultString;
    }

    public final ExecuteMode getExecuteMode$lib_android_websdk_release() {
        return this.executeMode;
    }

    public final RequestMethodEnum getRequestMethod$lib_android_websdk_release() {
        return this.requestMethod;
    }

    public final RequestData getRequest() {
        return this.request;
    }

    public final void setRequest(RequestData requestData) {
        Intrinsics.checkParameterIsNotNull(requestData, "<set-?>");
        this.request = requestData;
    }

    public Response getResponse() {
        return this.response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public final JSONObject getTotalResponseJsonObject() {
        return this.totalResponseJsonObject;
    }

    public final void setTotalResponseJsonObject(JSONObject jsonObject) {
        this.totalResponseJsonObject = jsonObject;
    }

    public final InputStream getResponseStream$lib_android_websdk_release() {
        return this.responseStream;
    }

    public final void setResponseStream$lib_android_websdk_release(InputStream inputStream) {
        this.responseStream = inputStream;
    }

    public final String getRawResult() {
        return this.rawResult;
    }

    public final void setRawResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public final TaskStatus getTaskStatus$lib_android_websdk_release() {
        return this.taskStatus;
    }

    public final void setTaskStatus$lib_android_websdk_release(TaskStatus taskStateType) {
        Intrinsics.checkParameterIsNotNull(taskStateType, "<set-?>");
        this.taskStatus = taskStateType;
    }

    public final Exception getException() {
        return this.exception;
    }

    public final void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Has the same effect as the status setter; both reject null.
     */
    public final void notifyResponseStateChange$lib_android_websdk_release(TaskStatus type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.taskStatus = type;
    }

    /**
     * Subclasses must supply a cookie store; BaseTask returns SfCookieJar.
     */
    public abstract CookieJar getCookieJar();

    /**
     * 请求执行之前回调
     */
    public void doBeforeExecute() {
    }

    /**
     * 请求执行完成之后回调
     */
    public void doAfterExecute() {
    }

    /**
     * 以给定任务调用回调
     */
    public <Task> void executeCallback(Task task, Function1<? super Task, Unit> callback) {
        // Invokes the callback synchronously on the calling thread with the given task; subclasses
        // can override this to change how callbacks run.
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        callback.invoke(task);
    }


}
