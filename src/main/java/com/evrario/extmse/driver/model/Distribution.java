/*
 * Gson reads the JSON codes "1" and "2" as Normal and Batch.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum Distribution implements Serializable {
    @SerializedName("1")
    Normal,
    @SerializedName("2")
    Batch
}
