/*
 * Names two pay-result query modes, each holding a fixed integer code exposed through getValue.
 */
package com.evrario.extmse.driver.collectsendtask;

public enum GetPayResultType {
    Polling(1),
    NoPolling(2),;

    private final int value;

    GetPayResultType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
