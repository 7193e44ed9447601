/*
 * Connects OkHttp's cookie handling to the WebKit CookieManager, so requests read their cookies
 * from that store and responses write theirs back into it.
 */
package com.evrario.lib.support.websdk.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

object SfCookieJar : CookieJar {
    override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
        return getCookies(httpUrl)
    }

    override fun saveFromResponse(url: HttpUrl, cookieList: MutableList<Cookie>) {
        cookieList.iterator().forEach {
            setCookie(it)
        }
    }
}
