/*
 * Carries the chosen account, the code verifier, the device and the reply listener for the
 * choose-account login call, all set by the constructor. The wrapper serializes this whole object
 * as the request body.
 */
package com.solrodor.sdk_login.service.serverinterface.chooseaccountlogin;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class ChooseAccountLoginRequestBean extends RequestBean {
    private ServerResponseListener serverResponseListener;
    private String accountId;
    private String code_verifier;
    /**
     * Has no getter or setter, so only the constructor sets it.
     */
    private String device ;

    public ChooseAccountLoginRequestBean(String accountId, String code_verifier, String device, ServerResponseListener serverResponseListener) {
        this.accountId = accountId;
        this.code_verifier = code_verifier;
        this.serverResponseListener = serverResponseListener;
        this.device = device;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCode_verifier() {
        return code_verifier;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }

    /**
     * Only accountId, code_verifier and the listener can be changed after construction.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCode_verifier(String code_verifier) {
        this.code_verifier = code_verifier;
    }

    public void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }
}
