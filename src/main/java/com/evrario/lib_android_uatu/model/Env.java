package com.evrario.lib_android_uatu.model;

import kotlin.Metadata;

@Metadata
public enum Env {
    DEV("development"),
    UAT("uat"),
    PRODUCTION("production");
    
    /**
     * Label for each environment; DEV maps to "development", not "dev".
     */
    private final String typeName;

    Env(String str) {
        this.typeName = str;
    }

    public final String getTypeName() {
        return this.typeName;
    }
}
