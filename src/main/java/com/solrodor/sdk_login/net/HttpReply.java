package com.solrodor.sdk_login.net;

/**
 * Result of one SDK call: the parsed reply, or the failure.
 */
public interface HttpReply<T> {
    void onFinished(T result);

    void onError(Exception e);
}
