/*
 * Fluent holder for the bridge's URL scheme and JS file name; each setter returns this so calls
 * chain, and both start empty.
 */
package com.evrario.lib.support.websdk.bridge

class BridgeSettings {
    var bridgeScheme: String = ""
        private set
    var bridgeJSFileName: String = ""
        private set

    fun scheme(scheme: String): BridgeSettings {
        this.bridgeScheme = scheme
        return this
    }

    fun jsFileName(jsFileName: String): BridgeSettings {
        this.bridgeJSFileName = jsFileName
        return this
    }
}
