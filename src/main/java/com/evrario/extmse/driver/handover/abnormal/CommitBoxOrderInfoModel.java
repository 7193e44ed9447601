/*
 * Immutable value pairing an order id and sub-order id with the box ids for that order, with
 * equality, hashing and text built from all three fields.
 */
package com.evrario.extmse.driver.handover.abnormal;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

@Metadata
public final class CommitBoxOrderInfoModel {
    private final ArrayList<String> box_list;
    private final String order_id;
    private final String sub_order_id;

    /**
     * Stores the box list by reference; AbnormalDisplayView passes a list it has just built.
     */
    public CommitBoxOrderInfoModel(String order_id, String sub_order_id, ArrayList<String> box_list) {
        this.order_id = order_id;
        this.sub_order_id = sub_order_id;
        this.box_list = box_list;
    }

    /**
     * order_id has no accessor and is reached only through equals, hashCode and toString.
     */
    public final ArrayList<String> getBoxList() {
        return this.box_list;
    }

    public final String getSubOrderId() {
        return this.sub_order_id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommitBoxOrderInfoModel) {
                CommitBoxOrderInfoModel commitBoxOrderInfoModel = (CommitBoxOrderInfoModel) obj;
                if (Intrinsics.areEqual(this.order_id, commitBoxOrderInfoModel.order_id) && Intrinsics.areEqual(this.sub_order_id, commitBoxOrderInfoModel.sub_order_id) && Intrinsics.areEqual(this.box_list, commitBoxOrderInfoModel.box_list)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.order_id;
        // Same 31-multiplier scheme as CommitAbnormalItemModel; an all-null instance hashes to 0
        // and equals any other all-null instance.
        int hashCode = ((str != null ? str.hashCode() : 0) * 31) + (this.sub_order_id != null ? this.sub_order_id.hashCode() : 0);
        return (hashCode * 31) + (this.box_list != null ? this.box_list.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints fields under their underscore names, and nulls as the text null.
        return "CommitBoxOrderInfoModel(order_id=" + this.order_id + ", sub_order_id=" + this.sub_order_id + ", box_list=" + this.box_list + ")";
    }
}
