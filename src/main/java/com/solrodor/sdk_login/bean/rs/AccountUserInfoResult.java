/*
 * Lists the login accounts and names the current account as a String, nested as AccountUserInfo's
 * result.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountUserInfoResult implements Serializable{
    private ArrayList<AppLoginAccountsBean> accounts;
    private String currentAccount;

    public ArrayList<AppLoginAccountsBean> getAccounts() {
        return accounts;
    }

    public String getCurrentAccount() {
        return currentAccount;
    }
}
