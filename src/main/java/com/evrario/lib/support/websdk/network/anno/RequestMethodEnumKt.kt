package com.evrario.lib.support.websdk.network.anno

private fun isRequestMethodPresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(RequestMethod::class.java)
}

/**
 * Classes without a RequestMethod annotation default to POST.
 */
fun getRequestMethodValue(clazz: Class<*>): RequestMethodEnum {
    var rme: RequestMethodEnum = RequestMethodEnum.POST
    if (isRequestMethodPresent(clazz)) {
        rme = clazz.getAnnotation(RequestMethod::class.java)?.requestMethod()!!
    }
    return rme
}
