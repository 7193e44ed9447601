/*
 * Bridges OkHttp Cookie objects and the Android WebView CookieManager. getCookies reads the cookie
 * header stored for a URL's origin and parses each piece into a Cookie. setCookie writes one
 * cookie as name=value under its domain, and removeCookie clears the whole store.
 * CookieSyncManager is created before each write so that sync() can flush the change.
 */
package com.evrario.lib.support.websdk.network.cookie;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import g.e0.SequencesKt;
import g.f0.StringsKt;
import g.u.CollectionsKt;
import g.z.c.Function1;
import g.z.d.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class SfCookieManagerKt {

    public static final List<Cookie> getCookies(final HttpUrl httpUrl) {
        List emptyList;
        Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
        String str2 = httpUrl.scheme() + "://" + httpUrl.host();
        CookieManager.getInstance().getCookie(str2);
        String cookie = CookieManager.getInstance().getCookie(str2);
        // A missing cookie string gives an empty list and so an empty result. For example, "a=1;
        // b=2" splits into "a=1" and " b=2".
        if (cookie == null || (emptyList = StringsKt.split(cookie, new String[]{";"}, false, 0, 6, null)) == null) {
            emptyList = CollectionsKt.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = emptyList.iterator();
        while (it.hasNext()) {
            Cookie parse = Cookie.parse(httpUrl, (String) it.next());
            if (parse != null) arrayList.add(parse);
        }
        // Each raw piece is parsed against the request URL, so attributes it lacks, such as the
        // domain, come from that URL.
        List<Cookie> parsed = new ArrayList<Cookie>(SequencesKt.toList(SequencesKt.map(CollectionsKt.asSequence(emptyList), new Function1<String, Cookie>() {
            public final Cookie invoke(String rawCookie) {
                Intrinsics.checkNotNullParameter(rawCookie, "rawCookie");
                return Cookie.parse(httpUrl, rawCookie);
            }
        })));
        parsed.removeAll(Collections.singleton(null));
        return parsed;
    }

    public static final void removeCookie(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // CookieSyncManager.getInstance() needs createInstance to have run first, and sync() then
        // flushes the removal to storage.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public static final void setCookie(Cookie cookie) {
        Intrinsics.checkNotNullParameter(cookie, "cookie");
        CookieSyncManager.createInstance(new Application());
        CookieManager.getInstance().setAcceptCookie(true);
        // Only name=value is written, keyed by the cookie's domain, so path, expiry and secure
        // flags do not reach the WebView store.
        CookieManager.getInstance().setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
        CookieSyncManager.getInstance().sync();
    }
}
