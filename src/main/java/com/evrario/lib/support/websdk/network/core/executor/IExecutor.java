/*
 * Contract for running an SFTask whose request type extends SealedRequestParams: it takes the task
 * plus a function over that task type and returns an untyped Object.
 */
package com.evrario.lib.support.websdk.network.core.executor;

import com.evrario.lib.support.websdk.network.SFTask;
import com.evrario.lib.support.websdk.params.SealedRequestParams;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Metadata
public interface IExecutor {
    <RequestData extends SealedRequestParams, Response, Task extends SFTask<RequestData, Response>> Object execute(Task task, Function1<? super Task, Unit> function1);
}
