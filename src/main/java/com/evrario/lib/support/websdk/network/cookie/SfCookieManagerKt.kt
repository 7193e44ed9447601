/*
 * Helpers that read, write and clear cookies in Android's WebKit CookieManager, converting between
 * its header-style strings and OkHttp Cookie objects.
 */
package com.evrario.lib.support.websdk.network.cookie

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import okhttp3.Cookie
import okhttp3.HttpUrl

internal fun getCookies(httpUrl: HttpUrl): List<Cookie> {
    // Cookies are looked up by scheme and host only, so the path and port of the request URL play
    // no part.
    val url = "${httpUrl.scheme()}://${httpUrl.host()}"
    val webkitManager: CookieManager
    CookieManager.getInstance().getCookie(url)
    webkitManager = CookieManager.getInstance()
    /**
     * 在获取到 WebView 返回 Cookie 后，从而使用 Cookie.parse 命令来转化为 OkHttp 需要的 Cookie 对象以便在请求中使用。
     */
    return webkitManager.getCookie(url)?.split(";")?.let {
        val cookies = mutableListOf<Cookie>()
        for (string in it) {
            val cookie = Cookie.parse(httpUrl, string)
            cookie?.let {
                cookies.add(it)
            }
        }
        // Any entries that Cookie.parse rejects are dropped, and a missing cookie string yields an
        // empty list.
        it.asSequence().map { Cookie.parse(httpUrl, it) }.filterNotNull().toList()
    } ?: listOf()
}

@Suppress("DEPRECATION")
internal fun removeCookie(context: Context) {
    CookieSyncManager.createInstance(context)
    CookieManager.getInstance().removeAllCookie()
    CookieSyncManager.getInstance().sync()
}

@Suppress("DEPRECATION")
internal fun setCookie(cookie: Cookie) {
    CookieSyncManager.createInstance(Application())
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    // Only the name and value are written, keyed by the cookie's domain, so expiry, path and flags
    // are not carried over.
    cookieManager.setCookie(cookie.domain(), "${cookie.name()}=${cookie.value()}")
    CookieSyncManager.getInstance().sync()
}
