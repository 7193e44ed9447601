/*
 * Carries the parameters of a configuration lookup: a config name and the listener that receives
 * the server's answer. Instances are made only through the nested Builder, since the constructor
 * and setters are private, and build copies the builder's current values into a fresh bean.
 */
package com.solrodor.sdk_login.service.serverinterface.getconfig;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class GetConfigRequestBean extends RequestBean {
    public String configName;
    public ServerResponseListener listener;

    private GetConfigRequestBean(){ }

    public String getConfigName() {
        return configName;
    }

    public ServerResponseListener getListener() {
        return listener;
    }

    private void setListener(ServerResponseListener listener) {
        this.listener = listener;
    }

    private void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Each chained setter returns the same builder, so the calls can come in any order; a field
     * left unset stays null in the built bean.
     */
    public static class Builder{
        public ServerResponseListener listener;
        public String configName;

        public Builder listener(ServerResponseListener listener){
            this.listener = listener;
            return this;
        }

        public Builder configName(String configName){
            this.configName = configName;
            return this;
        }

        public GetConfigRequestBean build(){
            GetConfigRequestBean requestBean = new GetConfigRequestBean();
            requestBean.setListener(listener);
            requestBean.setConfigName(configName);
            return requestBean;
        }
    }
}
