/*
 * Connects OkHttp to the WebView cookie store: requests read cookies through getCookies, and each
 * response cookie is saved with setCookie.
 */
package com.evrario.uatu2.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal object SfCookieJar : CookieJar {
    override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
        return getCookies(httpUrl)
    }

    override fun saveFromResponse(url: HttpUrl, cookieList: List<Cookie>) {
        for (cookie in cookieList) {
            setCookie(cookie)
        }
    }
}
