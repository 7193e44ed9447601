/*
 * Two payment modes that Gson reads from "0" and "1"; the annotations, not the ordinals, decide
 * the mapping.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public enum PayMethod implements Serializable {
    @SerializedName("0")
    MonthPay,
    @SerializedName("1")
    Common
}
