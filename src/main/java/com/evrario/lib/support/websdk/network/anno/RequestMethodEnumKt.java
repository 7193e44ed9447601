/*
 * Finds the HTTP method for a request class. A class without RequestMethod gets POST, and a class
 * with it gets the annotation's value, so a bare @RequestMethod also yields POST.
 */
package com.evrario.lib.support.websdk.network.anno;

import g.z.d.Intrinsics;

public final class RequestMethodEnumKt {

    public static final RequestMethodEnum getRequestMethodValue(Class<?> clazz) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        RequestMethodEnum requestMethodEnum = RequestMethodEnum.POST;
        if (isRequestMethodPresent(clazz)) {
            RequestMethod annotation = clazz.getAnnotation(RequestMethod.class);
            // This only runs when the annotation is present, so getAnnotation returns it and the
            // null branch is not reached.
            requestMethodEnum = annotation != null ? annotation.requestMethod() : null;
            if (requestMethodEnum == null) {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return requestMethodEnum;
    }

    private static final boolean isRequestMethodPresent(Class<?> c) {
        return c.isAnnotationPresent(RequestMethod.class);
    }
}
