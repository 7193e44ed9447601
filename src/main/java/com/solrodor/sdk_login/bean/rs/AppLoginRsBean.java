/*
 * Holds the result of an app login: an expiry time, the st and tgt values, a status, the time of
 * the last password change and a list of accounts. Fields are public and, except for accounts,
 * each also has a getter and a setter.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class AppLoginRsBean implements Serializable {
    public long expireTime;
    public String st;
    public String status;
    public String tgt;
    public String pwdChangedTime;
    /**
     * The accounts to choose from when the login needs the user to pick one.
     */
    public java.util.ArrayList<AppLoginAccountsBean> accounts;

    /**
     * This getter has no matching setter, so the list is filled only by writing the public field.
     * It stays null otherwise.
     */
    public java.util.ArrayList<AppLoginAccountsBean> getAccounts() {
        return accounts;
    }

    public AppLoginRsBean() {
    }

    /**
     * Sets four fields only; pwdChangedTime and accounts are left null.
     */
    public AppLoginRsBean(long expireTime, String st, String status, String tgt) {
        this.expireTime = expireTime;
        this.st = st;
        this.status = status;
        this.tgt = tgt;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getPwdChangedTime() {
        return pwdChangedTime;
    }

    public void setPwdChangedTime(String pwdChangedTime) {
        this.pwdChangedTime = pwdChangedTime;
    }
}
