/*
 * Holds a shared base URL; the private constructor makes INSTANCE the only instance.
 */
package com.evrario.lib.support.websdk.network;

/**
 * 存放公用api和交互参数定义
 */
public final class NetworkApis {
    private NetworkApis() {
    }

    /**
     * 本地host环境
     */
    public static final String BASE_WMS_URL = "http://203.0.113.10:8097";

    public static final NetworkApis INSTANCE = new NetworkApis();

}
