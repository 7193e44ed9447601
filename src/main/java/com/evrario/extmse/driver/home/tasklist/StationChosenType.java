/*
 * Lists the station choice modes, each fixed to a string code; Gson reads and writes totally and
 * customize as "1" and "2".
 */
package com.evrario.extmse.driver.home.tasklist;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;

@Metadata
public enum StationChosenType {
    @SerializedName(value = "1")
    totally("1"), //完整
    @SerializedName(value = "2")
    customize("2"), //自选
    /**
     * No SerializedName here, so Gson maps this constant by its name "unable" rather than by its
     * code.
     */
    unable("");   //不可用
    private final String value;
    private StationChosenType(String position){
        this.value = position;
    }

    public final String getValue() {
        return value;
    }
}
