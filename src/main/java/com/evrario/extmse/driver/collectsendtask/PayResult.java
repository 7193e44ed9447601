/*
 * Pay outcome as a string code. Gson maps "1" and "2" to these constants through @SerializedName.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 支付结果枚举
 **/
public enum  PayResult implements Serializable {
    /**
     * Gson reads and writes "1" for this constant, not the name Success.
     */
    @SerializedName("1")
    Success("1"),
    @SerializedName("2")
    Fail("2");

    private final String value;

    PayResult(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
