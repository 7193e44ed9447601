/*
 * Holds HTTP client settings: a timeout in milliseconds, an optional interceptor list and a cookie
 * jar. The private constructor leaves Builder as the way to make one, and build() copies the
 * builder's current values into a fresh instance, so later builder calls leave built configs
 * unchanged.
 */
package app.http

import okhttp3.CookieJar
import okhttp3.Interceptor

class HttpConfig private constructor() {
    /**
     * In milliseconds; the default 15 * 1000 is 15 seconds.
     */
    var timeout: Long = 15 * 1000

    var interceptors: List<Interceptor>? = null

    var cookieJar: CookieJar = CookieJar.NO_COOKIES

    class Builder {
        private var timeout: Long = 15 * 1000

        private var interceptors: List<Interceptor>? = null

        private var cookieJar: CookieJar = CookieJar.NO_COOKIES

        fun timeout(timeout: Long) = this.also {
            it.timeout = timeout
        }

        fun cookieJar(cookieJar: CookieJar) = this.also {
            it.cookieJar = cookieJar
        }

        fun build(): HttpConfig {
            return HttpConfig().also {
                it.timeout = timeout
                it.interceptors = interceptors
                it.cookieJar = cookieJar
            }
        }
    }

    companion object
}
