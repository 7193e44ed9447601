/*
 * Lifecycle states of a request task, each a singleton: UnExecute, Executing, Success, Fail and
 * Cancel. Only these nested classes can extend it, because the base constructor is private. SFTask
 * compares a task's state against their INSTANCE fields.
 */
package com.evrario.lib.support.websdk.network;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 描述：网络请求任务状态 sealed class
 *
 */
public abstract class TaskStatus {

    private TaskStatus() {
    }

    /**
     * The marker argument is ignored; the nested states pass null to reach the private
     * constructor.
     */
    public TaskStatus(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Success extends TaskStatus {
        public static final Success INSTANCE = new Success();

        private Success() {
            super(null);
        }
    }

    public static final class Fail extends TaskStatus {
        public static final Fail INSTANCE = new Fail();

        private Fail() {
            super(null);
        }
    }


    public static final class UnExecute extends TaskStatus {
        public static final UnExecute INSTANCE = new UnExecute();

        private UnExecute() {
            super(null);
        }
    }

    public static final class Executing extends TaskStatus {
        public static final Executing INSTANCE = new Executing();

        private Executing() {
            super(null);
        }
    }

    public static final class Cancel extends TaskStatus {
        public static final Cancel INSTANCE = new Cancel();

        private Cancel() {
            super(null);
        }
    }
}
