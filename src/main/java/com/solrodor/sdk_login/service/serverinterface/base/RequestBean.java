package com.solrodor.sdk_login.service.serverinterface.base;

/**
 * Parameters of one server call, handed to ServerInterfaceBase.applyServer.
 */
public abstract class RequestBean {
}
