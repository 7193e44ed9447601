/*
 * Gson writes and reads True as "1" and False as "0".
 */
package com.evrario.lib.support.websdk.model;

import com.google.gson.annotations.SerializedName;

public enum BoolEnum {
    @SerializedName("1")
    True,
    @SerializedName("0")
    False
}
