/*
 * Models an extra task's status with three wire codes that Gson maps through SerializedName, while
 * the Companion's convertStatus maps a raw code string to a constant for callers that hold text
 * instead of JSON.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

@Metadata
public enum NewMsgExtExtraTaskStatus implements Serializable {
    @SerializedName("1000")
    NotSent("1000"),
    @SerializedName("2000")
    HasSent("2000"),
    @SerializedName("9000")
    Finished("9000");
    
    public static final Companion Companion = new Companion(null);

    NewMsgExtExtraTaskStatus(String value) {
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Unknown values fall back to NotSent.
        public final NewMsgExtExtraTaskStatus convertStatus(String value) {
            // The hash comparison only narrows the candidates, and equals then confirms the text,
            // so a different string with a colliding hash still falls through to the default. A
            // null value throws NullPointerException here.
            int hashCode = value.hashCode();
            if (hashCode != 1507423) {
                if (hashCode != 1537214) {
                    if (hashCode == 1745751 && value.equals("9000")) {
                        return NewMsgExtExtraTaskStatus.Finished;
                    }
                } else if (value.equals("2000")) {
                    return NewMsgExtExtraTaskStatus.HasSent;
                }
            } else if (value.equals("1000")) {
                return NewMsgExtExtraTaskStatus.NotSent;
            }
            return NewMsgExtExtraTaskStatus.NotSent;
        }
    }
}
