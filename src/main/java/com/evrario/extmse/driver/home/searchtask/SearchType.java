/*
 * Lists the three search kinds, each fixed to a string code from "1" to "3" that getValue returns.
 */
package com.evrario.extmse.driver.home.searchtask;

import kotlin.Metadata;

@Metadata
public enum SearchType {
    BoxNum("1"),
    OrderNum("2"),
    SfOrderNum("3"),
    ;
    private final String value;
    private SearchType(String position){
       this.value = position;
    }
    public final String getValue() {
        return value;
    }
}
