/*
 * Holds the file name of the JS script the SDK depends on.
 */
package com.evrario.lib.support.websdk;

public final class NXWebManagerKt {
    /**
     * SDK所依赖的js文件名
     */
    public static final String SF_APP_JS_PATH = "sfappmin2.0.js";
}
