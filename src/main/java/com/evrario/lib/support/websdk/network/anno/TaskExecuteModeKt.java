/*
 * Reads the TaskExecuteMode declared on a class and returns its type.
 */
package com.evrario.lib.support.websdk.network.anno;

import g.z.d.Intrinsics;

public final class TaskExecuteModeKt {

    public static final ExecuteMode getTaskTypeValue(Class<?> clazz) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        // Unlike the request-method lookup there is no default here, so an unannotated class gives
        // null and callers must handle that.
        ExecuteMode executeMode = null;
        if (isTaskTypePresent(clazz)) {
            TaskExecuteMode annotation = clazz.getAnnotation(TaskExecuteMode.class);
            executeMode = annotation != null ? annotation.type() : null;
            if (executeMode == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return executeMode;
    }

    private static final boolean isTaskTypePresent(Class<?> c) {
        return c.isAnnotationPresent(TaskExecuteMode.class);
    }
}
