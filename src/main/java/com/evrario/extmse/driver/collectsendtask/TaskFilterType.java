/*
 * Task-list filter choices, each holding a string code read through getType. Unlike its sibling
 * enums it has no @SerializedName annotations.
 */
package com.evrario.extmse.driver.collectsendtask;

public enum TaskFilterType {
    // 筛选类型，0 为全部
    All("0"),
    Receipt("1"),
    NoReceipt("2");

    private final String type;

    TaskFilterType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
