/*
 * Two app start kinds, each carrying the lowercase string that getValue returns: new or recover.
 */
package com.evrario.uatu2.model.uelog;

import kotlin.Metadata;

@Metadata
public enum Uatu2AppStartType {
    New("new"),
    Recover("recover");
    
    private final String value;

    private Uatu2AppStartType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
