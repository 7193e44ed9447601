/*
 * Holds the response to a grant service ticket request: an expiry time, a status and the st value,
 * with getters and setters.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class GrantServiceTicketRsBean implements Serializable {
    /**
     * A primitive long, so it reads 0 when the no-arg constructor is used and nothing sets it.
     */
    public long expireTime;
    public String status;
    public String st;

    public GrantServiceTicketRsBean() {
    }

    /**
     * Arguments follow the declaration order: expireTime, status, st.
     */
    public GrantServiceTicketRsBean(long expireTime, String status, String st) {
        this.expireTime = expireTime;
        this.status = status;
        this.st = st;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
