/*
 * Task-page tab kinds as string codes. @SerializedName makes Gson use the codes, and getValue
 * returns the same string.
 */
package com.evrario.extmse.driver.collectsendtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务页面 tab类型 1 待办 2异常 3已办
 **/
public enum TaskListType implements Serializable {
    @SerializedName("1")
    WillDo("1"),
    @SerializedName("2")
    Abnormal("2"),
    @SerializedName("3")
    HaveDone("3"),
    /**
     * Codes 4 to 6 go beyond the three tabs named in the class comment.
     */
    @SerializedName("4")
    WaitLoad("4"),
    @SerializedName("5")
    HaveLoad("5"),
    @SerializedName("6")
    WaitPayment("6");

    private final String value;

    TaskListType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
