/*
 * Carries one status string, set by the constructor or setStatus.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class SendSmsRsBean implements Serializable{

    private String status;

    public SendSmsRsBean(String status) {
        this.status = status;
    }

    /**
     * Returns status; there is no separate result field.
     */
    public String getResult() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
