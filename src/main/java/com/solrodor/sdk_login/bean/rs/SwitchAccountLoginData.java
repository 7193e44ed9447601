/*
 * Payload of the account-switch login response with three strings, st, tgt and pwdChangedTime,
 * exposed through getters only.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class SwitchAccountLoginData implements Serializable {

    private String st;
    private String tgt;
    private String pwdChangedTime;

    public String getPwdChangedTime() {
        return pwdChangedTime;
    }

    public String getSt() {
        return st;
    }
    public String getTgt() {
        return tgt;
    }
}
