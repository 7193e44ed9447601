/*
 * Message categories whose Gson names equal their getTypeCode values; no constant has code "4", so
 * Gson reads that code, like any other unknown code, as null.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum MessageType implements Serializable {
    @SerializedName("1")
    VersionUpdate("1"),
    @SerializedName("2")
    Waybill("2"),
    @SerializedName("3")
    CollectSendTask("3"),
    @SerializedName("5")
    Alarm("5"),
    @SerializedName("6")
    FeedBack("6");
    
    private final String typeCode;

    private MessageType(String typeCode) {
        this.typeCode = typeCode;
    }

    public final String getTypeCode() {
        return this.typeCode;
    }
}
