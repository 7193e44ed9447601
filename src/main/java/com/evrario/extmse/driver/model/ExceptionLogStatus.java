/*
 * Exception log states with integer codes; the declaration order differs from the code order, so
 * use getValue and not ordinal().
 */
package com.evrario.extmse.driver.model;

public enum ExceptionLogStatus {
    Close(3),
    TagException(4),
    WaitHandle(1),
    Finish(2);
    
    private final int value;

    private ExceptionLogStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
