/*
 * Mutable record of one SKU check result: a box code, SKU id, check number, waybill id, suborder
 * id and waybill sort, all kept as Strings. It is Serializable, so it can be passed whole through
 * Android bundles or intents. Its getters and setters read and write each field directly.
 */
package com.evrario.extmse.driver.model;

import java.io.Serializable;

public final class SkuResultModel implements Serializable {
    /**
     * Every field may be null; the constructor does not check its arguments.
     */
    private String box_code;
    private String check_num;
    private String sku_id;
    private String suborder_id;
    private String waybill_id;
    private String waybill_sort;

    /**
     * The arguments run box_code, sku_id, check_num, waybill_id, suborder_id, waybill_sort, which
     * is not the field order, so positional calls must follow this list to avoid swapping values.
     */
    public SkuResultModel(String box_code, String sku_id, String check_num, String waybill_id, String suborder_id, String waybill_sort) {
        this.box_code = box_code;
        this.sku_id = sku_id;
        this.check_num = check_num;
        this.waybill_id = waybill_id;
        this.suborder_id = suborder_id;
        this.waybill_sort = waybill_sort;
    }

    public final String getBox_code() {
        return this.box_code;
    }

    public final String getCheck_num() {
        return this.check_num;
    }

    public final String getSku_id() {
        return this.sku_id;
    }

    public final String getSuborder_id() {
        return this.suborder_id;
    }

    public final String getWaybill_id() {
        return this.waybill_id;
    }

    public final String getWaybill_sort() {
        return this.waybill_sort;
    }

    public final void setBox_code(String box_code) {
        this.box_code = box_code;
    }

    public final void setCheck_num(String check_num) {
        this.check_num = check_num;
    }

    public final void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public final void setSuborder_id(String suborder_id) {
        this.suborder_id = suborder_id;
    }

    public final void setWaybill_id(String waybill_id) {
        this.waybill_id = waybill_id;
    }

    public final void setWaybill_sort(String waybill_sort) {
        this.waybill_sort = waybill_sort;
    }
}
