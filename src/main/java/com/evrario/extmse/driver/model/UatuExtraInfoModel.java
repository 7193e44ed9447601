/*
 * Immutable extra-info payload nested in a UatuModel report, holding four nullable fields, with a
 * default-argument constructor that lets callers null out any subset of them.
 */
package com.evrario.extmse.driver.model;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

@Metadata
public final class UatuExtraInfoModel {
    private final String abnormal;
    private final List<String> line_id;
    private final String source;
    private final String waybill_id;

    public UatuExtraInfoModel() {
        // Mask 15 is 1+2+4+8, so all four bits are set and every field ends up null.
        this(null, null, null, null, 15, null);
    }

    public UatuExtraInfoModel(String source, List<String> line_id, String abnormal, String waybill_id) {
        this.source = source;
        this.line_id = line_id;
        this.abnormal = abnormal;
        this.waybill_id = waybill_id;
    }

    // Default-argument form: each set bit in mask replaces that argument with null.
    public UatuExtraInfoModel(String source, List list, String abnormal, String waybillId, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 (bits 2 and 4) nulls line_id and abnormal but keeps source and
        // waybillId as passed.
        this((mask & 1) != 0 ? null : source, (mask & 2) != 0 ? null : list, (mask & 4) != 0 ? null : abnormal, (mask & 8) != 0 ? null : waybillId);
    }

    public final String getAbnormal() {
        return this.abnormal;
    }

    public final List<String> getLine_id() {
        return this.line_id;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getWaybill_id() {
        return this.waybill_id;
    }
}
