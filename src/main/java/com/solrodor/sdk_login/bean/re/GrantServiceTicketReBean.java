/*
 * Carries the tgt, service and device values for a grant service ticket request as plain fields
 * with getters and setters.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class GrantServiceTicketReBean implements Serializable {
    public String device;
    public String service;
    public String tgt;

    public GrantServiceTicketReBean() {
    }

    /**
     * The argument order is tgt, service, device, which is the reverse of the field declaration
     * order, so positional calls must follow this signature.
     */
    public GrantServiceTicketReBean(String tgt, String service, String device) {
        this.tgt = tgt;
        this.service = service;
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }
}
