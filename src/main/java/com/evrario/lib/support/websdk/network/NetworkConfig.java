/*
 * Network settings for requests: a list of interceptors, a proxy and a timeout in milliseconds.
 * Instances come only from Builder, since the constructor is private. Builder collects values
 * through chained setters, and build copies them into a new NetworkConfig. Interceptors and proxy
 * stay null unless they are set, while the timeout defaults to 15000 ms.
 */
package com.evrario.lib.support.websdk.network;

import kotlin.jvm.internal.Intrinsics;

import java.net.Proxy;
import java.util.List;

import okhttp3.Interceptor;

public final class NetworkConfig {

    private List<? extends Interceptor> interceptors;

    private Proxy proxy;

    private long timeOutMills = DefaultTimeOutMills;

    /**
     * The cast only changes the list's static type, since every element is already an Interceptor;
     * null is returned when no list was added.
     */
    @SuppressWarnings("unchecked")
    public final List<Interceptor> getInterceptors() {
        return (List<Interceptor>) this.interceptors;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final long getTimeOutMills() {
        return this.timeOutMills;
    }

    public static final class Builder {

        private List<? extends Interceptor> interceptors;

        private Proxy proxy;

        private long timeOutMills = DefaultTimeOutMills;

        public final Builder setTimeOutTime(long timeOutMills) {
            this.timeOutMills = timeOutMills;
            return this;
        }

        /**
         * Stores the given list itself, replacing any list from an earlier call.
         */
        public final Builder addInterceptors(List<? extends Interceptor> interceptors) {
            Intrinsics.checkParameterIsNotNull(interceptors, "interceptors");
            this.interceptors = interceptors;
            return this;
        }

        public final Builder setProxy(Proxy proxy) {
            Intrinsics.checkParameterIsNotNull(proxy, "proxy");
            this.proxy = proxy;
            return this;
        }

        /**
         * Each call produces a fresh config from the builder's current values, so one builder can
         * build several configs.
         */
        public final NetworkConfig build() {
            NetworkConfig networkConfig = new NetworkConfig();
            networkConfig.timeOutMills = this.timeOutMills;
            networkConfig.interceptors = this.interceptors;
            networkConfig.proxy = this.proxy;
            return networkConfig;
        }
    }

    public final static long DefaultTimeOutMills = 15000L;

    public static final Companion Companion = new Companion();

    private NetworkConfig() {
    }

    public final static class Companion {
        private Companion() {
        }
    }
}
