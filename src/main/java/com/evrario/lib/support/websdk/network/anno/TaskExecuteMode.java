/*
 * Runtime-retained annotation that marks a task's ExecuteMode on types, fields, local variables or
 * other annotations.
 */
package com.evrario.lib.support.websdk.network.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识任务的执行模式
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
public @interface TaskExecuteMode {
    // Omitting type yields ExecuteMode.Normal.
    ExecuteMode type() default ExecuteMode.Normal;
}
