/*
 * Connects WebView navigation to the JavaScript bridge through the BridgeAction given at
 * construction. URLs that the scheme check matches are treated as native calls and passed to
 * onInterceptUrl instead of being loaded, and all other URLs load normally. After every page
 * finishes, the client asks the action to inject its script and has NXWebManager create a WebView
 * for its cache. Any SSL error cancels the load.
 */
package com.evrario.lib.support.websdk.client;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrario.lib.support.websdk.NXWebManager;
import com.evrario.lib.support.websdk.bridge.BridgeAction;

import g.f0.g_2;
import g.i_2;
import g.z.d.n;

@i_2
public final class SFWebViewClient extends WebViewClient {
    /**
     * The action is fixed for the client's whole lifetime, unlike SFWebChromeClient's, which can
     * be replaced.
     */
    private final BridgeAction bridgeAction;

    public SFWebViewClient(BridgeAction bridgeAction2) {
        n.d(bridgeAction2, "bridgeAction");
        this.bridgeAction = bridgeAction2;
    }

    public final BridgeAction getBridgeAction() {
        return this.bridgeAction;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        n.d(webView, "view");
        n.d(str, "url");
        super.onPageFinished(webView, str);
        Log.e("time:onPageFinished", String.valueOf(System.currentTimeMillis() / 1000) + "" + "url:" + str);
        // Injection runs on every finished page, so the action is called again for each navigation
        // in the same WebView.
        this.bridgeAction.onInjectJS();
        NXWebManager nXWebManager = NXWebManager.INSTANCE;
        Context context = webView.getContext();
        n.a(context, "view.context");
        // NXWebManager receives the finishing view's context, so each finished page also triggers
        // a cache WebView creation.
        nXWebManager.createWebViewToCache(context);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Log.d("webPlugin", "ssl error " + sslError);
        if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        n.d(webView, "view");
        n.d(str, "url");
        // An empty URL is reported as handled, so the WebView loads nothing for it.
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // urls with the bridge scheme are native api calls
        if (!g_2.c(str, this.bridgeAction.onBridgeScheme(), false, 2, null)) {
            // Returning false lets the WebView load the URL itself.
            return false;
        }
        this.bridgeAction.onInterceptUrl(str);
        // Returning true stops the WebView from navigating to the bridge URL once the action has
        // received it.
        return true;
    }
}
