/*
 * Lists the wait-scan task kinds, each with a string code; through SerializedName, Gson maps JSON
 * "1" to WaitLoad and "2" to InTransit.
 */
package com.evrario.extmse.driver.home.tasklist;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;

@Metadata
public enum WaitScanTaskType {
    @SerializedName(value = "1")
    WaitLoad("1"), //待提货
    @SerializedName(value = "2")
    InTransit("2"), //运输中
    ;
    private final String value;
    private WaitScanTaskType(String position){
        this.value = position;
    }

    public final String getValue() {
        return value;
    }
}
