/*
 * Three operation kinds, each carrying the string that getValue returns; LongClick maps to
 * longclick with no separator.
 */
package com.evrario.uatu2.model.uelog;

import kotlin.Metadata;

@Metadata
public enum Uatu2OperationType {
    Click("click"),
    LongClick("longclick"),
    Gesture("gesture");
    
    private final String value;

    private Uatu2OperationType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
