/*
 * Reads a class's RequestMethod annotation to get its request method, and defaults to POST when
 * the annotation is absent.
 */
package com.evrario.lib.support.websdk.network.anno

private fun isRequestMethodPresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(RequestMethod::class.java)
}

fun Class<*>.getRequestMethodValue(): RequestMethodEnum {
    var rme: RequestMethodEnum = RequestMethodEnum.POST
    if (isRequestMethodPresent(this)) {
        rme = this.getAnnotation(RequestMethod::class.java)?.requestMethod!!
    }
    return rme
}
