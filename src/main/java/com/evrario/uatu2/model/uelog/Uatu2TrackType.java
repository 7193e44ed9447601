/*
 * Two track kinds, each carrying the lowercase string that getValue returns: normal or inner.
 */
package com.evrario.uatu2.model.uelog;

import kotlin.Metadata;

@Metadata
public enum Uatu2TrackType {
    Normal("normal"),
    Inner("inner");
    
    private final String value;

    private Uatu2TrackType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
