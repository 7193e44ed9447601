/*
 * Reply bean holding only a status. The empty constructor leaves it null for setStatus to fill,
 * and the other constructor sets it directly.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class MessageValidateRsBean implements Serializable {
    private String status;

    public MessageValidateRsBean() {
    }

    public MessageValidateRsBean(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
