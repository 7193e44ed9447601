/*
 * Singleton exposed to page JavaScript. Its callNative method passes each message string to a
 * static delegate function. The delegate is shared process-wide, so setting it replaces any
 * earlier one, and messages that arrive while it is null are dropped.
 */
package com.evrario.lib.support.websdk.bridge;

import android.webkit.JavascriptInterface;

import g.i_2;
import g.t;
import g.z.c.l;
import g.z.d.n;

@i_2
public final class HybridAPI {
    public static final HybridAPI INSTANCE = new HybridAPI();
    private static l<? super String, t> delegate;

    public final l<String, t> getDelegate() {
        return (l<String, t>) delegate;
    }

    public final void setDelegate(l<? super String, t> lVar) {
        delegate = lVar;
    }

    private HybridAPI() {
    }

    /**
     * The JavascriptInterface annotation makes this method callable from page script. WebView
     * calls such methods off the main thread, so the delegate runs there too.
     */
    @JavascriptInterface
    public final void callNative(String str) {
        n.d(str, "message");
        l lVar = delegate;
        if (lVar != null) {
            t result = (t) lVar.invoke(str);
        }
    }
}
