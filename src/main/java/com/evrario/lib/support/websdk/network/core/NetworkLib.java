/*
 * Abstract network backend that supplies three collaborators: an executor that runs tasks, a
 * request record bound to a task and its callback, and a task operator looked up by a string.
 * Callers get a backend from Companion.getNetworkImpl(), which builds a new OkHttpNetworkImpl on
 * every call, so no backend instance is cached here.
 */
package com.evrario.lib.support.websdk.network.core;

import com.evrario.lib.support.websdk.network.SFTask;
import com.evrario.lib.support.websdk.network.core.executor.IExecutor;
import com.evrario.lib.support.websdk.network.core.okhttp.OkHttpNetworkImpl;
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator;
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord;
import com.evrario.lib.support.websdk.params.SealedRequestParams;

import g.Unit;
import g.z.c.Function1;
import g.z.d.DefaultConstructorMarker;

public abstract class NetworkLib {

    public static final Companion Companion = new Companion(null);

    public abstract IExecutor getExecutor();

    public abstract <RequestData extends SealedRequestParams, Response, Task extends SFTask<RequestData, Response>>
    AbsRequestRecord<RequestData, Response, Task> getRequestRecord(Task task, Function1<? super Task, Unit> function1);

    public abstract AbsTaskOperator getTaskOperator(String str);

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker-taking constructor lets the static Companion field be created even though the
         * no-argument constructor is private.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final NetworkLib getNetworkImpl() {
            return new OkHttpNetworkImpl();
        }

    }

}
