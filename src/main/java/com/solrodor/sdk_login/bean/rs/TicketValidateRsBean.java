/*
 * Holds the response to a ticket validation request: free-form attributes, an error text, a status
 * and a user name. It is plain storage with getters and setters and no checks.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class TicketValidateRsBean implements Serializable {
    /**
     * Typed as Object, so readers must check or cast its runtime type before use; nothing in this
     * class constrains its shape.
     */
    public Object attributes;
    public String error;
    public String status;
    public String userName;

    public TicketValidateRsBean() {
    }

    /**
     * Arguments follow the declaration order: attributes, error, status, userName. Each value is
     * stored as given, including null.
     */
    public TicketValidateRsBean(Object attributes, String error, String status, String userName) {
        this.attributes = attributes;
        this.error = error;
        this.status = status;
        this.userName = userName;
    }

    public Object getAttributes() {
        return attributes;
    }

    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
