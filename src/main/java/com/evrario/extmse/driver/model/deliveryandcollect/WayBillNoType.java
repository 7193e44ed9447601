/*
 * Waybill-number kinds that Gson reads from "1" to "3"; each carries a Chinese display label,
 * returned by getN, instead of the code.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public enum WayBillNoType implements Serializable {
    @SerializedName("1")
    Mother("母单"),
    @SerializedName("2")
    Son("子单"),
    @SerializedName("3")
    Return("签回单");

    private final String n;

    WayBillNoType(String n) {
        this.n = n;
    }

    public final String getN() {
        return n;
    }
}
