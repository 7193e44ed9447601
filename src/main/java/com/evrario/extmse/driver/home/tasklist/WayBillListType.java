/*
 * Lists the waybill list filters, each fixed to a type string that getType returns: All is "0" and
 * the rest run "1" to "5" in order.
 */
package com.evrario.extmse.driver.home.tasklist;

import kotlin.Metadata;

@Metadata
public enum WayBillListType {
    All("0"),
    Started("1"),
    UnStart("2"),
    PartlyFinished("3"), //已完成
    WaitLoad("4"),
    WaitUnLoad("5"),
    ;
    private final String type;
    private WayBillListType(String position){
        this.type = position;
    }
    public final String getType() {
        return this.type;
    }
}
