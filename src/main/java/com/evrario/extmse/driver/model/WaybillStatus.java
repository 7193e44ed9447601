/*
 * Waybill lifecycle states, each pairing a display name from string resources with its string
 * code. Gson reads the codes through SerializedName, while Companion.convertStatus maps a raw code
 * string to a constant for other callers, so both must be kept in step when a state is added.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;
import com.evrario.extmse.driver.R;

import app.common.base.util.resource.StringResolver;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

@Metadata
public enum WaybillStatus implements Serializable {
    @SerializedName("1000")
    unstarted(StringResolver.getString(R.string.undeparted), "1000"),
    @SerializedName("2000")
    started(StringResolver.getString(R.string.departed), "2000"),
    @SerializedName("3000")
    partlyFinished(StringResolver.getString(R.string.completed_partly), "3000"),
    @SerializedName("9000")
    allFinished(StringResolver.getString(R.string.finish), "9000"),
    @SerializedName("10000")
    deprecated(StringResolver.getString(R.string.discarded), "10000");
    
    public static final Companion Companion = new Companion(null);
    /**
     * statusName is resolved once at enum initialization, so it keeps the language that was active
     * when the class first loaded.
     */
    private final String statusName;
    private final String value;

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Unknown values fall back to unstarted.
        public final WaybillStatus convertStatus(String value) {
            // A String switch throws NullPointerException on null. For example, "9000" returns
            // allFinished and "10000" returns deprecated, while "500" reaches default and ends as
            // unstarted.
            switch (value) {
                case "1000":
                    return WaybillStatus.unstarted;
                case "2000":
                    return WaybillStatus.started;
                case "3000":
                    return WaybillStatus.partlyFinished;
                case "9000":
                    return WaybillStatus.allFinished;
                case "10000":
                    return WaybillStatus.deprecated;
                default:
                    break;
            }
            return WaybillStatus.unstarted;
        }
    }

    private WaybillStatus(String statusName, String value) {
        this.statusName = statusName;
        this.value = value;
    }

    public final String getStatusName() {
        return this.statusName;
    }

    public final String getValue() {
        return this.value;
    }
}
