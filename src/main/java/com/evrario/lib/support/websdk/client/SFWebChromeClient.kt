/*
 * Routes page console output to a BridgeAction: the exact text SFAppReady marks the bridge ready,
 * and any other message goes to interception.
 */
package com.evrario.lib.support.websdk.client

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.evrario.lib.support.websdk.bridge.BridgeAction

open class SFWebChromeClient: WebChromeClient() {

    /**
     * Set by updateBridgeAction; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var bridgeAction: BridgeAction

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage?.message() != null) {
            if (consoleMessage.message() == "SFAppReady") {
                bridgeAction.onBridgeReady()
            } else {
                bridgeAction.onInterceptConsole(consoleMessage)
            }
            // Returning true marks the message as handled.
            return true
        }
        return super.onConsoleMessage(consoleMessage)
    }

    fun updateBridgeAction(action: BridgeAction) {
        bridgeAction = action
    }
}
