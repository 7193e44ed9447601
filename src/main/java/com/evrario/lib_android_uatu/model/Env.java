/*
 * Three deployment environments, each mapped to the name getTypeName returns; for example, DEV
 * gives "development".
 */
package com.evrario.lib_android_uatu.model;

import kotlin.Metadata;

@Metadata
public enum Env {
    DEV("development"),
    UAT("uat"),
    PRODUCTION("production");
    
    private final String typeName;

    Env(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return this.typeName;
    }
}
