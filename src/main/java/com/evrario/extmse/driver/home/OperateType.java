/*
 * Enum pairing LOAD and SEAL with string codes "1" and "2", read through getValue.
 */
package com.evrario.extmse.driver.home;

import kotlin.Metadata;

@Metadata
public enum OperateType {
    LOAD("1"),
    SEAL("2");
    
    private final String value;

    OperateType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
