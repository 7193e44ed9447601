/*
 * Signature roles with codes "1" to "4"; each Gson name equals the getValue result, so a value
 * read from JSON can be sent back unchanged.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum SignatureType implements Serializable {
    @SerializedName("1")
    warehouse("1"),
    @SerializedName("2")
    deliver("2"),
    @SerializedName("3")
    receiver("3"),
    @SerializedName("4")
    normal("4");
    
    private final String value;

    private SignatureType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
