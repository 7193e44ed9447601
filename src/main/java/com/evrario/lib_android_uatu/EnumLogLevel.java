/*
 * Two log levels, each carrying a lowercase label that getText returns.
 */
package com.evrario.lib_android_uatu;

import kotlin.Metadata;

@Metadata
public enum EnumLogLevel {
    INFO("info"),
    ERROR("error");
    
    private final String text;

    private EnumLogLevel(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
