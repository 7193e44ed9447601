/*
 * Carries the st and service values for a ticket validation request.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

public class TicketValidateReBean implements Serializable {
    public String service;
    public String st;

    public TicketValidateReBean() {
    }

    /**
     * The argument order is st, then service, which is the reverse of the field declaration order.
     */
    public TicketValidateReBean(String st, String service) {
        this.st = st;
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }
}
