/*
 * Base for the network call wrappers. The constructor takes the application Context from the
 * initialized CasLoginSdk. applyServer stores the request bean and runs the subclass's apply on a
 * new thread.
 */
package com.solrodor.sdk_login.service.serverinterface.base;

import android.content.Context;

import com.solrodor.sdk_login.service.impl.CasLoginSdk;

import okhttp3.MediaType;

public abstract class ServerInterfaceBase<T extends RequestBean> {
    public T requestBean;
    /** The bean of the current call, as the wrappers read it. */
    public T t;
    public Context context;
    public MediaType jsonType = MediaType.parse("application/json;charset=utf-8");

    public ServerInterfaceBase() {
        // Construction fails fast when the SDK singleton is missing, so no wrapper is built
        // without a source for its context.
        if (CasLoginSdk.getInstance() == null) {
            throw new IllegalStateException("CASLoginSdk未初始化，请在Application的onCreate方法中调用CasLoginSdk.getInstance().init()！");
        }
        context = CasLoginSdk.getInstance().getCasLoginSdkInitBean().getContext();
    }

    public void applyServer(final T requestBean) {
        if (context == null) {
            throw new IllegalStateException("创建网络请求时Context为空！");
        }
        // Both fields get the same bean, and each call overwrites them, so one instance holds only
        // the latest bean.
        this.requestBean = requestBean;
        this.t = requestBean;
        // Starting a new thread for each call keeps apply, and anything it does synchronously, off
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        }).start();
    }

    /**
     * 根据请求参数，进行相应的网络请求
     */
    public abstract void apply();

    public String urlHandler(String host, String path, String service) {
        // Example: host "H", path "/p" and service "S" give "H/p?service=S"; the service value is
        // appended as is, without encoding.
        return new StringBuilder(host).append(path).append("?service=").append(service).toString();
    }

    /**
     * SHA-256 of the text's UTF-8 bytes, Base64 URL-safe without padding (a code challenge).
     */
    public String shaHandler(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(digest,
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
