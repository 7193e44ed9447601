/*
 * Response to an account-switch login with status, message and description strings plus a
 * SwitchAccountLoginData payload, readable through getters only.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class SwitchAccountLoginBean implements Serializable{

    public SwitchAccountLoginData getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    private SwitchAccountLoginData data;
    private String desc;
    private String message;
    private String status;

}
