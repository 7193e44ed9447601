/*
 * Names each network call that ServerInterfaceCreator can build a wrapper for.
 */
package com.solrodor.sdk_login.service.serverinterface.base;

public enum InterfaceType {
    GET_CONFIG,
    APP_LOGIN,
    WRONG_PWD_SEND_MESSAGE,
}
