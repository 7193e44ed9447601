/*
 * Three load actions, each with a JSON code ("0" no operation, "1" load, "2" unload) that getValue
 * also returns, so parsed and sent codes agree.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum LoadType implements Serializable {
    @SerializedName("0")
    noOperation("0"),
    @SerializedName("1")
    load("1"),
    @SerializedName("2")
    unload("2");
    
    private final String value;

    private LoadType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
