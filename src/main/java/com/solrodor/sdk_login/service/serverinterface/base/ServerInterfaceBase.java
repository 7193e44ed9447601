package com.solrodor.sdk_login.service.serverinterface.base;

import android.content.Context;

import com.solrodor.sdk_login.service.impl.CasLoginSdk;

import okhttp3.MediaType;

public abstract class ServerInterfaceBase<T extends RequestBean> {
    public T requestBean;
    public Context context;
    public MediaType jsonType = MediaType.parse("application/json;charset=utf-8");

    /**
     * The context is captured once, here; creating a wrapper before CasLoginSdk is initialised
     * throws.
     */
    public ServerInterfaceBase() {
        if (CasLoginSdk.getInstance() == null) {
            throw new IllegalStateException("CASLoginSdk未初始化，请在Application的onCreate方法中调用CasLoginSdk.getInstance().init()！");
        }
        context = CasLoginSdk.getInstance().getCasLoginSdkInitBean().getContext();
    }

    /**
     * This returns at once and runs apply() on a new thread each call, so results come only
     * through callbacks. Reusing one instance overwrites requestBean while an earlier call may
     * still be using it.
     */
    public void applyServer(final T requestBean) {
        if (context == null) {
            throw new IllegalStateException("创建网络请求时Context为空！");
        }
        this.requestBean = requestBean;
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

    /**
     * For example, host "h", path "/p" and service "s" give "h/p?service=s".
     */
    public String urlHandler(String host, String path, String service) {
        return new StringBuilder(host).append(path).append("?service=").append(service).toString();
    }
}
