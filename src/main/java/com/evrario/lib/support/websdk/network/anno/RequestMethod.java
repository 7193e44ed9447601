package com.evrario.lib.support.websdk.network.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识请求方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestMethod {
    /**
     * 指定请求方法
     * @return 对应支持的请求方法
     */
    RequestMethodEnum requestMethod() default RequestMethodEnum.POST;
}
