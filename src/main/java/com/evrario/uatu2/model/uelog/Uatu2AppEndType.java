/*
 * Two app end kinds, each carrying the lowercase string that getValue returns: switch or kill.
 */
package com.evrario.uatu2.model.uelog;

import kotlin.Metadata;

@Metadata
public enum Uatu2AppEndType {
    Switch("switch"),
    Kill("kill");
    
    private final String value;

    private Uatu2AppEndType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
