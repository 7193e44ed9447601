/*
 * Two box title kinds, each with a display name and a code that matches its Gson name.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;
import com.evrario.extmse.driver.R;

import app.resources.ResourceUtils;

import java.io.Serializable;

public enum BoxTitleShowType implements Serializable {
    @SerializedName("1")
    system(ResourceUtils.getString(R.string.system_box), "1"),
    @SerializedName("2")
    customer(ResourceUtils.getString(R.string.customer_box), "2");
    
    private final String showName;
    private final String value;

    private BoxTitleShowType(String showName, String value) {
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
