/*
 * Builds a log-report event by extending UatuLogReportBaseExtModel: the uid goes to the base
 * constructor and is also kept locally, beside the event name, description and type, account type,
 * login_from and a nested UatuExtraInfoModel. All fields are final, so a report is fixed once
 * built, and the mask constructor supplies nulls for omitted arguments.
 */
package com.evrario.extmse.driver.model;

import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class UatuModel extends UatuLogReportBaseExtModel {
    private final String account_type;
    private final String event_desc;
    private final String event_name;
    private final String event_type;
    private final UatuExtraInfoModel extra_info;
    private final String login_from;
    private final String uid;

    public UatuModel() {
        // 127 is the sum of the seven bits 1 through 64, so every argument is replaced with null,
        // including the uid handed to the base class.
        this(null, null, null, null, null, null, null, 127, null);
    }

    public UatuModel(String uid, String event_name, String event_desc, String event_type, String account_type, String login_from, UatuExtraInfoModel extra_info) {
        // super(uid) must come first in a Java constructor, so the base model receives the same
        // uid before this class stores its own copy.
        super(uid);
        this.uid = uid;
        this.event_name = event_name;
        this.event_desc = event_desc;
        this.event_type = event_type;
        this.account_type = account_type;
        this.login_from = login_from;
        this.extra_info = extra_info;
    }

    // Default-argument form: each set bit in mask replaces that argument with null.
    public UatuModel(String uid, String eventName, String eventDesc, String eventType, String accountType, String loginFrom, UatuExtraInfoModel extraInfo, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : uid, (mask & 2) != 0 ? null : eventName, (mask & 4) != 0 ? null : eventDesc, (mask & 8) != 0 ? null : eventType, (mask & 16) != 0 ? null : accountType, (mask & 32) != 0 ? null : loginFrom, (mask & 64) != 0 ? null : extraInfo);
    }

    public final String getAccount_type() {
        return this.account_type;
    }

    public final String getEvent_desc() {
        return this.event_desc;
    }

    public final String getEvent_name() {
        return this.event_name;
    }

    public final String getEvent_type() {
        return this.event_type;
    }

    public final UatuExtraInfoModel getExtra_info() {
        return this.extra_info;
    }

    public final String getLogin_from() {
        return this.login_from;
    }

    public final String getUid() {
        return this.uid;
    }
}
