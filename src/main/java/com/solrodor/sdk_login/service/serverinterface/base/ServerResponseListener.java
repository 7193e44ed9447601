package com.solrodor.sdk_login.service.serverinterface.base;

/**
 * Raw outcome of one server call: the reply body, or the failure.
 */
public interface ServerResponseListener {
    void onSuccess(String body);

    void onError(Exception e);
}
