/*
 * Stateless singleton entry point for running tasks. It forwards each task and its callback to the
 * executor of the network backend.
 */
package com.evrario.lib.support.websdk.network.core.executor;

import com.evrario.lib.support.websdk.network.SFTask;
import com.evrario.lib.support.websdk.network.core.NetworkLib;
import com.evrario.lib.support.websdk.params.SealedRequestParams;

import g.Unit;
import g.z.c.Function1;
import g.z.d.Intrinsics;

public final class TaskExecutorProxy implements IExecutor {
    public static final TaskExecutorProxy INSTANCE = new TaskExecutorProxy();

    private TaskExecutorProxy() {
    }

    @Override
    public <RequestData extends SealedRequestParams, Response, Task extends SFTask<RequestData, Response>>
    Object execute(
            Task task,
            Function1<? super Task, Unit> callback) {
        Intrinsics.checkNotNullParameter(task, "task");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // getNetworkImpl() builds a new backend on every call, so this proxy keeps no backend
        // state between executions.
        return NetworkLib.Companion.getNetworkImpl().getExecutor().execute(task, callback);
    }

}
