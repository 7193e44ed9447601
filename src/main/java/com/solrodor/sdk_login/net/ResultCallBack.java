package com.solrodor.sdk_login.net;

import okhttp3.Request;

/**
 * What OkHttpTask hands back on the main thread: the body of a 200 reply, or the failure.
 */
public interface ResultCallBack {
    void onError(Request request, Exception e);

    void onResponse(String response);
}
