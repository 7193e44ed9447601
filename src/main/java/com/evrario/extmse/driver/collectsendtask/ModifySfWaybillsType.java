/*
 * Lists the kinds of change to a waybill number, each holding a string code. Gson reads and writes
 * that code, not the constant name.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 修改顺丰运单号的类型
 **/
public enum ModifySfWaybillsType implements Serializable {
    @SerializedName("1")
    Add("1"),
    @SerializedName("2")
    Remove("2"),
    /**
     * Because of this annotation GoodsChange maps to "0", even though it is declared last.
     */
    @SerializedName("0")
    GoodsChange("0");

    private final String value;

    ModifySfWaybillsType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
