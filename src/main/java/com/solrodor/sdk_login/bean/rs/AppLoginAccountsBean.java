/*
 * Describes one login account by system code, system name and id, plus a checked flag that marks
 * selection state.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class AppLoginAccountsBean implements Serializable{

    private String accountSystemCode;
    private String accountSystemName;
    private String accountId;
    /**
     * Defaults to false; this field and accountSystemName are the only ones with setters, so only
     * they can change through the shown methods.
     */
    private boolean isChecked;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountSystemCode() {
        return accountSystemCode;
    }

    public String getAccountSystemName() {
        return accountSystemName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAccountSystemName(String accountSystemName) {
        this.accountSystemName = accountSystemName;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return "AppLoginAccountsBean{" +
                "accountId='" + accountId + '\'' +
                ", accountSystemName='" + accountSystemName + '\'' +
                ", accountSystemCode='" + accountSystemCode + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
