package com.evrario.uatu2.network.cookie

import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.evrario.uatu2.Uatu2

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Reads the cookies that the WebView cookie store holds for the scheme and host of [httpUrl].
 */
fun getCookies(httpUrl: HttpUrl): List<Cookie> {
    val baseUrl = httpUrl.scheme() + "://" + httpUrl.host()
    CookieManager.getInstance().getCookie(baseUrl)
    val cookieString = CookieManager.getInstance().getCookie(baseUrl)
    // A null cookie string gives an empty list. Pieces that Cookie.parse rejects are left out.
    val cookies = cookieString?.split(";") ?: emptyList()
    val result = mutableListOf<Cookie>()
    cookies.forEach {
        Cookie.parse(httpUrl, it)?.let {
            result.add(it)
        }
    }
    return cookies
            .asSequence()
            .mapNotNull { rawCookie -> Cookie.parse(httpUrl, rawCookie) }
            .toList()
}

/**
 * Stores [cookie] as "name=value" for its domain in the WebView cookie store.
 */
fun setCookie(cookie: Cookie) {
    CookieSyncManager.createInstance(Uatu2.application)
    CookieManager.getInstance().setAcceptCookie(true)
    // Only name and value are written; expiry, path and flags of the cookie are not stored.
    CookieManager.getInstance().setCookie(
            cookie.domain(),
            cookie.name() + "=" + cookie.value())
    CookieSyncManager.getInstance().sync()
}
