/*
 * Helpers over the WebView CookieManager used by SfCookieJar: one reads a host's cookies as OkHttp
 * Cookie objects, one stores a single cookie, and one wipes every cookie.
 */
@file:JvmName("SfCookieManagerKt")

package com.evrario.sfmixpush.network.cookie

import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import app.base.BaseApplication

import okhttp3.Cookie
import okhttp3.HttpUrl

fun getCookies(httpUrl: HttpUrl): MutableList<Cookie> {
    val url = httpUrl.scheme() + "://" + httpUrl.host()
    CookieManager.getInstance().getCookie(url)
    val cookieSplit = CookieManager.getInstance().getCookie(url)?.split(";")?: listOf()
    val list = mutableListOf<Cookie>()
    cookieSplit.forEach {
        val cookie = Cookie.parse(httpUrl, it)
        if (cookie != null) list.add(cookie)
    }
    // Entries that Cookie.parse rejects are dropped instead of failing the request.
    return cookieSplit.asSequence()
            .map { Cookie.parse(httpUrl, it) }
            .filterNotNull()
            .toMutableList()
}

fun setCookie(cookie: Cookie) {
    // createInstance must run before CookieSyncManager.getInstance, which throws if no instance
    // exists yet.
    CookieSyncManager.createInstance(BaseApplication.context)
    val manager = CookieManager.getInstance()
    manager.setAcceptCookie(true)
    // Only name=value is stored, keyed by the cookie's domain, so expiry, path and secure flags
    // are not passed on.
    manager.setCookie(cookie.domain(), "${cookie.name()}=${cookie.value()}")
    CookieSyncManager.getInstance().sync()
}

fun removeCookie() {
    CookieSyncManager.createInstance(BaseApplication.context)
    val manager = CookieManager.getInstance()
    manager.removeAllCookie()
    CookieSyncManager.getInstance().sync()
}
