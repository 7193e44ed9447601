/*
 * Mutable holder for the bridge's URL scheme and JavaScript file name. Both values are set through
 * chainable setters that return this same object, so calls can be written as
 * scheme(s).jsFileName(f).
 */
package com.evrario.lib.support.websdk.bridge;

import g.i_2;
import g.z.d.n;

@i_2
public final class BridgeSettings {
    /**
     * Both values start as empty strings rather than null and stay empty until their setter is
     * called.
     */
    private String bridgeScheme = "";
    private String bridgeJSFileName = "";

    public final String getBridgeScheme() {
        return this.bridgeScheme;
    }

    public final String getBridgeJSFileName() {
        return this.bridgeJSFileName;
    }

    public final BridgeSettings scheme(String str) {
        n.d(str, "scheme");
        this.bridgeScheme = str;
        return this;
    }

    public final BridgeSettings jsFileName(String str) {
        n.d(str, "jsFileName");
        this.bridgeJSFileName = str;
        return this;
    }
}
