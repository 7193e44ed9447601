/*
 * Three order title kinds, each pairing a display name with a code that equals its Gson name.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;
import com.evrario.extmse.driver.R;

import app.resources.ResourceUtils;

import java.io.Serializable;

public enum OrderTitleShowType implements Serializable {
    @SerializedName("1")
    system(ResourceUtils.getString(R.string.system_order), "1"),
    @SerializedName("2")
    customer(ResourceUtils.getString(R.string.client_order), "2"),
    /**
     * sfExternal takes code "3" and the sf_parent_order resource.
     */
    @SerializedName("3")
    sfExternal(ResourceUtils.getString(R.string.sf_parent_order), "3");
    
    private final String showName;
    private final String value;

    private OrderTitleShowType(String showName, String value) {
        this.showName = showName;
        this.value = value;
    }

    public final String getShowName() {
        return this.showName;
    }

    public final String getValue() {
        return this.value;
    }
}
