/*
 * Singleton OkHttp cookie jar backed by the Android WebView CookieManager through
 * SfCookieManagerKt, so HTTP calls and WebViews share one cookie store. Responses write each
 * cookie through setCookie, and requests read them back through getCookies.
 */
package com.evrario.lib.support.websdk.network.cookie;

import g.z.d.Intrinsics;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class SfCookieJar implements CookieJar {
    public static final SfCookieJar INSTANCE = new SfCookieJar();

    private SfCookieJar() {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
        return SfCookieManagerKt.getCookies(httpUrl);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookieList, "cookieList");
        for (Cookie cookie : cookieList) SfCookieManagerKt.setCookie(cookie);
    }

}
