/*
 * Warning levels, each carrying a fixed integer: STRONG 1, WEAK 2, SILENCE 3.
 */
package com.evrario.lib.support.websdk.model;

/**
 * 警告类型
 */
public enum WarnType {
    STRONG(1),
    WEAK(2),
    SILENCE(3),;

    WarnType(int i) {
        value = i;
    }

    private final int value;

    public final int getValue() {
        return value;
    }

}
