/*
 * Two-case result of a finished request: the Success singleton, or ResultError carrying an error
 * number and message. The private constructor limits subclasses to the nested ones. These reach it
 * through the marker constructor by passing null.
 */
package com.evrario.lib.support.websdk.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 描述：返回状态标识
 *
 */
public abstract class SealedResponseResultStatus {

    private SealedResponseResultStatus() {
    }

    public SealedResponseResultStatus(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * 正常返回，具体业务数据在任务的实例中获取
     */
    public static final class Success extends SealedResponseResultStatus {
        public static final Success INSTANCE = new Success();

        /**
         * There is only one shared instance, so Success can be compared by identity.
         */
        private Success() {
            super(null);
        }
    }

    /**
     * 数据错误返回
     */
    public static final class ResultError extends SealedResponseResultStatus {

        private final int errNo;
        private final String errMsg;

        public final int getErrNo() {
            return this.errNo;
        }

        public final String getErrMsg() {
            return this.errMsg;
        }

        public ResultError(int errNo, String errMsg) {
            super(null);
            // errMsg must be non-null, while errNo may be any int, including BaseTask's reserved
            // network and parse codes near Integer.MAX_VALUE.
            Intrinsics.checkParameterIsNotNull(errMsg, "errMsg");
            this.errNo = errNo;
            this.errMsg = errMsg;
        }
    }
}
