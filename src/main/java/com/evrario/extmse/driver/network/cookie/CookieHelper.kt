/*
 * Copies OkHttp cookies into the WebView cookie store and can wipe that store, syncing after each
 * change.
 */
package com.evrario.extmse.driver.network.cookie

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.evrario.extmse.driver.SfApplication
import okhttp3.Cookie

object CookieHelper {
fun saveCookie(cookie: Cookie) {
    // The sync manager must be created before getInstance is called below. Only the cookie's name
    // and value are written, keyed by its domain.
    CookieSyncManager.createInstance(SfApplication.instance)
    CookieManager.getInstance().let {
        it.setAcceptCookie(true)
        it.setCookie(cookie.domain(), "${cookie.name()}=${cookie.value()}")
    }
    CookieSyncManager.getInstance().sync()
}

// 清除所有Cookie
fun clearCookies() {
    CookieSyncManager.createInstance(SfApplication.instance)
    CookieManager.getInstance().let { cookieManager ->
        cookieManager.removeAllCookie()
    }
    CookieSyncManager.getInstance().sync()
}
}
