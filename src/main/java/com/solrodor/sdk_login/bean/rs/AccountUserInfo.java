/*
 * Response wrapper with a message, a success flag kept as a String, and a nested result holding
 * the accounts.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class AccountUserInfo implements Serializable{

    private AccountUserInfoResult result;
    private String msg;
    private String succ;

    public String getMsg() {
        return msg;
    }

    public AccountUserInfoResult getResult() {
        return result;
    }

    public String getSucc() {
        return succ;
    }
}
