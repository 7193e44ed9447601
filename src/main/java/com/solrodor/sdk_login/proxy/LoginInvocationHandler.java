/*
 * Forwards each method called on a dynamic proxy to a LoginServiceImpl, which is created only when
 * the requested interface is LoginService or one of its supertypes.
 */
package com.solrodor.sdk_login.proxy;

import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.impl.LoginServiceImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoginInvocationHandler implements InvocationHandler {
    public Object target;

    public <T> LoginInvocationHandler(Class<T> service) {
        // For any other interface, target stays null.
        if (service.isAssignableFrom(LoginService.class)) {
            target = new LoginServiceImpl();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args);
    }
}
