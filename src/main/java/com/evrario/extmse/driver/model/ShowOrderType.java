/*
 * Three order kinds like OrderTitleShowType with the same codes, but their display names come from
 * the _colon string resources.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;
import com.evrario.extmse.driver.R;

import app.resources.ResourceUtils;

import java.io.Serializable;

public enum ShowOrderType implements Serializable {
    /**
     * These names are resolved once, when the enum loads, and never refreshed.
     */
    @SerializedName("1")
    system(ResourceUtils.getString(R.string.system_order_colon), "1"),
    @SerializedName("2")
    customer(ResourceUtils.getString(R.string.client_order_colon), "2"),
    @SerializedName("3")
    sfExternal(ResourceUtils.getString(R.string.sf_parent_order_colon), "3");
    
    private final String showName;
    private final String value;

    private ShowOrderType(String showName, String value) {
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
