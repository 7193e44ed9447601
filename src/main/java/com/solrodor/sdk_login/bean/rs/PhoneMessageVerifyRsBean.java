/*
 * Reply bean with result and message strings, both null until their setters run, since only the
 * default constructor exists.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class PhoneMessageVerifyRsBean implements Serializable {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
