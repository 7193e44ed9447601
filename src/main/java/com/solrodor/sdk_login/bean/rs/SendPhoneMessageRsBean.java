/*
 * Reply bean holding a single status string, null until setStatus is called.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class SendPhoneMessageRsBean implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
