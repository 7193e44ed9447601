/*
 * Holds the parameters for the call that fetches a login id for a QR code. Callers fill a Builder,
 * and its build() copies the values into a new bean. The wrapper then reads them back through the
 * getters. Most setters are private, so only build() fills those fields, while serviceUrl and
 * deviceId also have public setters.
 */
package com.solrodor.sdk_login.service.serverinterface.getfengshengloginid;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

/**
 * 获取风声码的登录id
 */
public class GetFengShengLoginIdRequestBean extends RequestBean {
    /**
     * Sent as the type query parameter in both URL forms the wrapper builds.
     */
    private String type = "createFsId";
    /**
     * When this is non-empty, the wrapper switches to the longer URL that also carries service,
     * serviceId and device. When it is null or empty, only type is sent.
     */
    private String Id;
    /**
     * Receives onSuccess with the raw response text or onError with the exception. It must be set
     * before the request is sent, because the wrapper calls it directly when the reply arrives.
     */
    private ServerResponseListener serverResponseListener;

    private String serviceId;
    private String serviceUrl;
    private String deviceId;

    /**
     * Staging area for the bean: every field starts null, and each setter returns this so calls
     * can be chained in any order.
     */
    public static class Builder{
        private String type;
        private String Id;
        private ServerResponseListener serverResponseListener;
        private String serviceId;
        private String serviceUrl;
        private String deviceId;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setId(String Id){
            this.Id = Id;
            return this;
        }

        public Builder setServerResponseListener(ServerResponseListener serverResponseListener) {
            this.serverResponseListener = serverResponseListener;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Copies every builder field into a new bean, including nulls for fields that were never
         * set, except type, which keeps the bean's default when it was never set.
         */
        public GetFengShengLoginIdRequestBean build(){
            GetFengShengLoginIdRequestBean getLoginQrCodeRequestBean = new GetFengShengLoginIdRequestBean();
            getLoginQrCodeRequestBean.setServerResponseListener(serverResponseListener);
            if (type != null) {
                getLoginQrCodeRequestBean.setType(type);
            }
            getLoginQrCodeRequestBean.setId(Id);
            getLoginQrCodeRequestBean.setServiceId(serviceId);
            getLoginQrCodeRequestBean.setServiceUrl(serviceUrl);
            getLoginQrCodeRequestBean.setDeviceId(deviceId);
            return getLoginQrCodeRequestBean;
        }
    }

    /**
     * Private, so type can only be changed through the builder, which skips a null value and
     * leaves "createFsId" in place.
     */
    private void setType(String type) {
        this.type = type;
    }

    private void setServerResponseListener(ServerResponseListener serverResponseListener) {
        this.serverResponseListener = serverResponseListener;
    }

    private void setId(String Id) {
        this.Id = Id;
    }

    private void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return Id;
    }

    public ServerResponseListener getServerResponseListener() {
        return serverResponseListener;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
