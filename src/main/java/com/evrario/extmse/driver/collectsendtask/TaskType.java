/*
 * Task kind as a string code, "1" for collection and "2" for delivery. Gson uses the code through
 * @SerializedName.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取任务类型 1 揽件  2派件
 **/
public enum  TaskType implements Serializable {
    @SerializedName("1")
    Collection("1"),
    /**
     * Gson writes "2" here, so a rename of the constant does not change the wire value.
     */
    @SerializedName("2")
    Delivery("2");

    private final String value;

    TaskType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
