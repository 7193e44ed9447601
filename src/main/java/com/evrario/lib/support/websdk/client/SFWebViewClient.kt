/*
 * Ties page loading to a BridgeAction: when a page finishes, it injects the bridge JS and calls
 * NXWebManager.createWebViewToCache with the view's context. URLs with the bridge scheme go to the
 * action instead of loading, and every SSL error cancels the load.
 */
package com.evrario.lib.support.websdk.client

import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.bridge.BridgeAction

class SFWebViewClient(val bridgeAction: BridgeAction) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.e("time:onPageFinished","${System.currentTimeMillis()/1000}url:$url")
        bridgeAction.onInjectJS()
        NXWebManager.createWebViewToCache(view.context)

    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return when {
            // An empty URL counts as handled, so nothing loads.
            TextUtils.isEmpty(url) -> true
            url.startsWith(bridgeAction.onBridgeScheme(), false) -> {
                bridgeAction.onInterceptUrl(url)
                return true
            }
            else -> false
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.d("webPlugin", "ssl error ${error}")
        // Invalid certificates are rejected
        handler?.cancel()
    }
}
