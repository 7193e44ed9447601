/*
 * Maps product-type codes, which arrive as JSON strings, onto constants that each hold an Android
 * string resource id for their display label.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;
import com.evrario.extmse.driver.R;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public enum ExpressType implements Serializable {
    @SerializedName("155")
    Receipt(R.string.tag_receipt),  //签回单
    @SerializedName("222")
    KeepWarmOnTime(R.string.tag_keep_warm_on_time),
    @SerializedName("223")
    KeepWarmOnPath(R.string.tag_keep_warm_on_path),
    @SerializedName("224")
    KeepWarmOnCar(R.string.tag_keep_warm_on_car),
    @SerializedName("225")
    MedicineExpress(R.string.tag_medicine_express),  //医药急送
    @SerializedName("226")
    MedicineZeroGuarantee(R.string.tag_medicine_zero_guarantee),
    /**
     * Declared last although its code "12" is the smallest; ordinal() and values() follow
     * declaration order, not the serialized code.
     */
    @SerializedName("12")
    KeepWarmExpress(R.string.tag_keep_warm_express),
    ;

    /**
     * An R.string resource id rather than text; show it through a Context, for example
     * context.getString(getDesc()).
     */
    private final int desc;

    ExpressType(int desc) {
        this.desc = desc;
    }

    public final int getDesc() {
        return desc;
    }
}
