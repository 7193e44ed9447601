/*
 * Caches one dynamic proxy per interface, each backed by a LoginInvocationHandler, so repeated
 * lookups for the same interface return the same instance.
 */
package com.solrodor.sdk_login.proxy;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class LoginServiceFactory {

    public static final Map<Class<?>, Object> serviceMap = new HashMap<>();

    public static <T> T getServiceIml(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("only accept interface: " + service);
        }
        // Lookup and insert share one lock on the map, so concurrent first calls for an interface
        // still create a single proxy.
        synchronized (serviceMap) {
            Object iml = serviceMap.get(service);
            if (iml == null) {
                iml = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new LoginInvocationHandler(service));
                serviceMap.put(service, iml);
            }
            return (T) iml;
        }
    }
}
