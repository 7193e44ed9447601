/*
 * Immutable value holding one abnormal entry for commit: its per-order box lists, exception type,
 * description and image list, with equality, hashing and text built from all four fields.
 */
package com.evrario.extmse.driver.handover.abnormal;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Metadata
public final class CommitAbnormalItemModel {
    private final String exception_desc;
    private final List<String> exception_img_list;
    private final String exception_type;
    private final List<CommitBoxOrderInfoModel> order_list;

    /**
     * Lists are stored as given, not copied, and any argument may be null.
     */
    public CommitAbnormalItemModel(List<CommitBoxOrderInfoModel> order_list, String exception_type, String exception_desc, List<String> exception_img_list) {
        this.order_list = order_list;
        this.exception_type = exception_type;
        this.exception_desc = exception_desc;
        this.exception_img_list = exception_img_list;
    }

    /**
     * Only order_list has an accessor; the other three fields are read only by equals, hashCode
     * and toString.
     */
    public final List<CommitBoxOrderInfoModel> getOrderList() {
        return this.order_list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommitAbnormalItemModel) {
                CommitAbnormalItemModel commitAbnormalItemModel = (CommitAbnormalItemModel) obj;
                // Null-aware comparison: two null fields count as equal, and list fields compare
                // element by element.
                if (Intrinsics.areEqual(this.order_list, commitAbnormalItemModel.order_list) && Intrinsics.areEqual(this.exception_type, commitAbnormalItemModel.exception_type) && Intrinsics.areEqual(this.exception_desc, commitAbnormalItemModel.exception_desc) && Intrinsics.areEqual(this.exception_img_list, commitAbnormalItemModel.exception_img_list)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<CommitBoxOrderInfoModel> list = this.order_list;
        // Null fields contribute 0; for example order_list null, exception_type "a" (hash 97) and
        // the rest null give 97, then 3007, then 93217.
        int hashCode = ((list != null ? list.hashCode() : 0) * 31) + (this.exception_type != null ? this.exception_type.hashCode() : 0);
        hashCode = (hashCode * 31) + (this.exception_desc != null ? this.exception_desc.hashCode() : 0);
        return (hashCode * 31) + (this.exception_img_list != null ? this.exception_img_list.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return "CommitAbnormalItemModel(order_list=" + this.order_list + ", exception_type=" + this.exception_type + ", exception_desc=" + this.exception_desc + ", exception_img_list=" + this.exception_img_list + ")";
    }
}
