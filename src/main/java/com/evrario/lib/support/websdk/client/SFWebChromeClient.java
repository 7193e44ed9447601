/*
 * Routes WebView console output into the bridge. A console message whose text is exactly
 * SFAppReady signals that the bridge is ready, and every other message goes to
 * BridgeAction.onInterceptConsole. updateBridgeAction must be called before the page logs
 * anything, because with no action set onConsoleMessage ends in a NullPointerException from the
 * throw null.
 */
package com.evrario.lib.support.websdk.client;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.evrario.lib.support.websdk.bridge.BridgeAction;

import g.i_2;
import g.z.d.n;

@i_2
public class SFWebChromeClient extends WebChromeClient {
    /**
     * No constructor sets this field, so it is null until updateBridgeAction assigns it.
     */
    private BridgeAction bridgeAction;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A null message, or one whose text is null, goes to the default WebChromeClient handling
        // instead of the bridge.
        if (consoleMessage == null || consoleMessage.message() == null) {
            return super.onConsoleMessage(consoleMessage);
        } else if (n.a((Object) consoleMessage.message(), (Object) "SFAppReady")) {
            BridgeAction bridgeAction = this.bridgeAction;
            if (bridgeAction != null) {
                bridgeAction.onBridgeReady();
            } else {
                n.e("bridgeAction");
                throw null;
            }
        } else {
            BridgeAction bridgeAction2 = this.bridgeAction;
            if (bridgeAction2 != null) {
                bridgeAction2.onInterceptConsole(consoleMessage);
            } else {
                n.e("bridgeAction");
                throw null;
            }
        }
        // Returning true marks the message as handled by the client.
        return true;
    }

    public final void updateBridgeAction(BridgeAction bridgeAction2) {
        n.d(bridgeAction2, "action");
        this.bridgeAction = bridgeAction2;
    }
}
