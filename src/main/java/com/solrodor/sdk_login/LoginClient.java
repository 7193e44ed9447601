/*
 * Static entry point that returns what LoginServiceFactory.getServiceIml gives for the requested
 * service class.
 */
package com.solrodor.sdk_login;

import com.solrodor.sdk_login.proxy.LoginServiceFactory;

public class LoginClient {

    public static <T> T getService(Class<T> service) {
        return LoginServiceFactory.getServiceIml(service);
    }

}
