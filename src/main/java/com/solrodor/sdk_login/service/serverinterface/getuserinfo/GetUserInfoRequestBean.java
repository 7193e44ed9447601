/*
 * Holds the inputs for a user-info lookup: a lookup type, an account and the listener for the
 * result. Only the nested Builder can create it, and its build method copies the builder's values
 * into a new bean through the private setters.
 */
package com.solrodor.sdk_login.service.serverinterface.getuserinfo;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class GetUserInfoRequestBean extends RequestBean {
    /**
     * Defaults to the empty string, so a bean built without calling type() can still be compared
     * with equals, and GetUserInfoWrapper sends it down the account branch.
     */
    public String type = "";
    public ServerResponseListener listener;
    public String account = "";

    private GetUserInfoRequestBean(){ }

    public ServerResponseListener getListener() {
        return listener;
    }

    public String getAccount() {
        return account;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setListener(ServerResponseListener listener) {
        this.listener = listener;
    }

    private void setAccount(String account) {
        this.account = account;
    }

    public static class Builder{
        /**
         * These defaults match the bean's own, because build copies every builder field, including
         * fields that were never set.
         */
        public String type = "";
        public ServerResponseListener listener;
        public String account = "";

        public Builder account(String account){
            this.account = account;
            return this;
        }

        public Builder listener(ServerResponseListener listener){
            this.listener = listener;
            return this;
        }

        public Builder type(String type){
            this.type = type;
            return this;
        }
        public GetUserInfoRequestBean build(){
            GetUserInfoRequestBean getUserInfoRequestBean = new GetUserInfoRequestBean();
            getUserInfoRequestBean.setType(type);
            getUserInfoRequestBean.setListener(listener);
            getUserInfoRequestBean.setAccount(account);
            return getUserInfoRequestBean;
        }
    }
}
