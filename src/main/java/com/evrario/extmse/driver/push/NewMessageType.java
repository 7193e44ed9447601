/*
 * Lists the push-message kinds, each bound to a four-digit code from 1001 to 1017. The
 * SerializedName annotations make Gson read and write each constant as that code string in JSON,
 * and getTypeCode returns the same code to other code.
 */
package com.evrario.extmse.driver.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum NewMessageType implements Serializable {
    @SerializedName("1001") NEW_TASK("1001"),
    @SerializedName("1002") SPLIT_TASK("1002"),
    @SerializedName("1003") REASSIGN("1003"),
    @SerializedName("1004") INFO_CHANGE("1004"),
    @SerializedName("1005") HANDOVER("1005"),
    @SerializedName("1006") FINISH("1006"),
    @SerializedName("1007") DEPRECATE("1007"),
    @SerializedName("1008") STATION_CHANGE("1008"),
    @SerializedName("1009") TO_BE_SCANNED_TASK("1009"),
    @SerializedName("1010") COLLECT_TASK("1010"),
    @SerializedName("1011") SEND_TASK("1011"),
    @SerializedName("1012") GPS_SINGAL_LOSS("1012"),
    @SerializedName("1013") DEVICE_LOW_BATTERY("1013"),
    @SerializedName("1014") TEMPERATURE_ALARM("1014"),
    @SerializedName("1015") DELAY_ALARM("1015"),
    @SerializedName("1016") FENCE_ALARM("1016"),
    @SerializedName("1017") FEED_BACK("1017")
    ;
    /**
     * Matches the constant's SerializedName value; keep the two equal when adding a constant.
     */
    private final String typeCode;

    NewMessageType(String typeCode) {
        this.typeCode = typeCode;
    }

    public final String getTypeCode() {
        return typeCode;
    }
}
