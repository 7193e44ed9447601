/*
 * Lets OkHttp share cookies with the WebView CookieManager: outgoing requests read their cookies
 * from it, and cookies from each response are written into it.
 */
package com.evrario.sfmixpush.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

object SfCookieJar : CookieJar {

    override fun loadForRequest(httpUrl: HttpUrl): MutableList<Cookie> {
        return getCookies(httpUrl)
    }

    override fun saveFromResponse(url: HttpUrl, cookieList: MutableList<Cookie>) {
        cookieList.forEach {
            setCookie(it)
        }
    }
}
