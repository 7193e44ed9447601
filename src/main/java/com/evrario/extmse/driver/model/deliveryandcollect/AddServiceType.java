/*
 * Lists the extra services an order can carry. Gson maps the JSON strings "1" to "6" onto the
 * constants, and each constant holds a numeric value equal to its code plus a separate sort key.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public enum AddServiceType implements Serializable {
    @SerializedName("1")
    Insurance(1, 3), //保价
    @SerializedName("2")
    Collection(2, 5), //代收
    @SerializedName("3")
    Delivery(3, 2),
    @SerializedName("4")
    ReturnOrder(4, 4),  //签回单
    @SerializedName("5")
    HelpPay(5, 0),  //帮我付
    @SerializedName("6")
    InternationalPay(6,6);

    private final int value;

    /**
     * Display order, independent of the value: HelpPay has value 5 but sort 0, so sorting by
     * getSort puts it first.
     */
    private final int sort;

    AddServiceType(int value, int sort) {
        this.value = value;
        this.sort = sort;
    }

    public final int getSort() {
        return sort;
    }

    public final int getValue() {
        return value;
    }
}
