/*
 * Bundles the fields for sending a message: a channel type, a phone number for phone messages, a
 * receiver and text for the other channel, and a listener for the outcome. Instances come only
 * from the nested Builder, whose build copies all five values into a new bean through the private
 * setters.
 */
package com.solrodor.sdk_login.service.serverinterface.messageservice;

import com.solrodor.sdk_login.service.serverinterface.base.RequestBean;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;

public class MessageServiceRequestBean extends RequestBean {
    public ServerResponseListener listener;
    /**
     * Decides which other fields MessageServiceWrapper reads: with "PHONE" it uses phone, and with
     * "SFIM" it uses receiver and message.
     */
    public String type;
    public String message;
    public String phone;
    public String receiver;

    private MessageServiceRequestBean(){ }

    public String getMessage() {
        return message;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public ServerResponseListener getListener() {
        return listener;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setListener(ServerResponseListener listener) {
        this.listener = listener;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    private void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * No field has a default, so anything not set before build stays null; callers set only the
     * fields their type needs.
     */
    public static class Builder{
        public ServerResponseListener listener;
        public String type;
        public String message;
        public String phone;
        public String receiver;

        public Builder phone(String phone){
            this.phone = phone;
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

        public Builder message(String message){
            this.message = message;
            return this;
        }

        public Builder receiver(String receiver){
            this.receiver = receiver;
            return this;
        }

        /**
         * Each call returns a new bean holding the builder's current values, so later changes to
         * the builder do not alter beans already built.
         */
        public MessageServiceRequestBean build(){
            MessageServiceRequestBean bean = new MessageServiceRequestBean();
            bean.setListener(listener);
            bean.setType(type);
            bean.setPhone(phone);
            bean.setReceiver(receiver);
            bean.setMessage(message);
            return bean;
        }
    }
}
