@file:JvmName("RequestMethodEnumKt")

package com.evrario.network2.anno

/**
 * 请求方法：表单 POST、GET、JSON POST、文件 POST
 */
enum class RequestMethodEnum { POST, GET, POST_JSON, POST_FILE }

/**
 * 标识任务的请求方法
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RequestMethod(val requestMethod: RequestMethodEnum = RequestMethodEnum.POST)

/**
 * Classes without a RequestMethod annotation default to POST.
 */
fun getRequestMethodValue(clazz: Class<*>): RequestMethodEnum =
    clazz.getAnnotation(RequestMethod::class.java)?.requestMethod ?: RequestMethodEnum.POST
