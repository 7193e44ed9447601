/*
 * Only ChangSheng has a JSON code ("6"); Default matches only the literal name "Default".
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum PrintType implements Serializable {
    @SerializedName("6")
    ChangSheng,
    Default
}
