/*
 * Holds the timeout, interceptor list and proxy used for requests. Values can only be set through
 * Builder, which copies its fields into a fresh NetworkConfig on build, so a built config cannot
 * be changed from outside.
 */
package com.evrario.lib.support.websdk.network

import java.net.Proxy
import okhttp3.Interceptor

class NetworkConfig private constructor() {

    companion object {

        /**
         * The default timeout is 15 seconds and applies when setTimeOutTime is never called.
         */
        const val DefaultTimeOutMills: Long = 15_000

    }

    var timeOutMills = DefaultTimeOutMills
        private set

    var interceptors: List<Interceptor>? = null
        private set

    var proxy: Proxy? = null
        private set

    /**
     * 网络配置的建造类
     */
    class Builder {

        private var timeOutMills = DefaultTimeOutMills

        private var interceptors: List<Interceptor>? = null

        private var proxy: Proxy? = null

        /**
         * 设置超时时间
         */
        fun setTimeOutTime(timeOutMills: Long): Builder {
            this.timeOutMills = timeOutMills
            return this
        }

        /**
         * 添加拦截器
         */
        fun addInterceptors(interceptors: List<Interceptor>): Builder {
            // Replaces any earlier list instead of adding to it.
            this.interceptors = interceptors
            return this
        }

        fun setProxy(proxy: Proxy): Builder {
            this.proxy = proxy
            return this
        }

        /**
         * 构建配置
         * @return NetworkConfig
         */
        fun build(): NetworkConfig {
            // Each call makes a new config, so one builder can produce several.
            return NetworkConfig().also { config ->
                config.timeOutMills = timeOutMills
                config.interceptors = interceptors
                config.proxy = proxy
            }
        }

    }

}
