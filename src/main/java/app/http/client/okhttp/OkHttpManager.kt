/*
 * Builds and caches one OkHttpClient shared by the whole process. getClient makes an OkHttpManager
 * only to assemble that client: it sets the cookie jar, a Dns that goes through DnsResolver, and
 * the interceptors. buildClient adds a network interceptor that reports routes OkHttp has marked
 * as failed back to DnsResolver. Timeouts are read from HttpConfigHolder at build time, so later
 * config changes do not reach the cached client.
 */
package app.http.client.okhttp

import android.util.Log
import app.http.DebugConfig
import app.http.HttpConfigHolder
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.Internal
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpManager private constructor() {
    private @Volatile
    var dispatcher: Dispatcher? = null
    private @Volatile
    var connectionPool: ConnectionPool? = null

    private var cookieJar: CookieJar? = null
    private var dns: Dns? = null

    private val interceptors = ArrayList<Interceptor>()

    companion object {
        // Shared by all callers; written under the class lock and read without it on the fast
        // path.
        private var client: OkHttpClient? = null

        fun getClient(
            cookieJar: CookieJar,
            interceptors: List<Interceptor>? = null
        ): OkHttpClient {
            // Fast path without locking: an existing client is reused when it already carries
            // every requested interceptor, compared by equality of the interceptor objects.
            if (client != null) {
                val existedInterceptors = client!!.interceptors()
                if (existedInterceptors.containsAll(interceptors ?: emptyList())) {
                    return client!!
                }
            }
            // Double-checked: only a thread that still sees no client builds one, so concurrent
            // first calls end up with a single instance.
            synchronized(OkHttpManager::class.java) {
                if (client == null) {
                    val okHttpManager = OkHttpManager()
                    okHttpManager.cookieJar = cookieJar
                    okHttpManager.dns = Dns { hostname -> DnsResolver.lookup(hostname) }

                    // In debug builds the body-level logger is added first, so it sees each
                    // request before the caller's interceptors do.
                    if (DebugConfig.isDebug()) {
                        okHttpManager.interceptors.add(
                            HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BODY) }
                        )
                    }
                    interceptors?.let {
                        okHttpManager.interceptors.addAll(it)
                    }
                    client = okHttpManager.buildClient()
                }
            }
            return client!!
        }
    }

    /**
     * Forwards the request unchanged; it is added as the last application interceptor.
     */
    private object PassThroughInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }
    }

    /**
     * Created lazily on first use, with at most 10 idle connections, each kept alive for 3
     * minutes. The network interceptor calls this method to reach the same pool the client uses.
     */
    private fun getConnectionPool(): ConnectionPool? {
        if (connectionPool == null) {
            synchronized(OkHttpManager::class.java) {
                if (connectionPool == null) {
                    connectionPool =
                        ConnectionPool(10, 3, TimeUnit.MINUTES)
                }
            }
        }
        return connectionPool
    }

    private fun getDispatcher(): Dispatcher? {
        if (dispatcher == null) {
            synchronized(OkHttpManager::class.java) {
                if (dispatcher == null) {
                    dispatcher = Dispatcher()
                }
            }
        }
        return dispatcher
    }

    /**
     * Application interceptors run in this order: debug logger, caller interceptors,
     * PassThroughInterceptor. The route-checking network interceptor follows and runs once for
     * each network request.
     */
    fun buildClient(): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }
        cookieJar?.let { builder.cookieJar(it) }
        dns?.let { builder.dns(it) }
        // Connect, read and write timeouts all use the configured milliseconds; with the default
        // 15000 each is 15 seconds. Redirects are not followed, so 3xx responses reach the caller
        // as they are.
        return builder.addInterceptor(PassThroughInterceptor)
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The request is sent first. The route check below runs after the response
                    // arrives, and any exception in it is printed and swallowed, so the response
                    // the caller receives is unchanged.
                    val response: Response = chain.proceed(chain.request())
                    try {
                        val connection = chain.connection()
                        // Uses OkHttp's internal accessor to reach the route database of this
                        // client's pool, which remembers routes whose connections failed.
                        val routeDatabase = Internal.instance.routeDatabase(getConnectionPool())
                        var logInfo: StringBuilder? = null
                        val route = connection!!.route()
                        try {
                            logInfo =
                                StringBuilder().append("Route:${route}...")
                                    .append(!routeDatabase.shouldPostpone(route))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Log.d("GI", logInfo!!.toString())
                        // A failed route's address is blacklisted and dropped from the whitelist
                        if (routeDatabase.shouldPostpone(route)) {
                            DnsResolver.addToBlackList(
                                route.socketAddress().address.hostName,
                                route.socketAddress().address.hostAddress
                            )
                            DnsResolver.removeFromWhiteList(
                                route.socketAddress().address.hostName,
                                route.socketAddress().address.hostAddress
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return response
                }
            })

            .connectTimeout(HttpConfigHolder.config.timeout, TimeUnit.MILLISECONDS)
            .readTimeout(HttpConfigHolder.config.timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(HttpConfigHolder.config.timeout, TimeUnit.MILLISECONDS)
            .dispatcher(getDispatcher()!!)
            .connectionPool(getConnectionPool()!!)
            .followRedirects(false)
            .build()
    }
}
