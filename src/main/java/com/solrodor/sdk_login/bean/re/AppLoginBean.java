/*
 * Holds the inputs for an app login request: credentials, device and service identifiers, an
 * optional verify code, the reply callback and settings for the verify dialog. Callers fill a
 * Builder through its chainable builder methods, then call build. build checks the credentials and
 * copies every Builder field into a new bean through the private setters. After build, only the
 * verify code and its type have public setters, though all fields are public and can also be
 * written directly.
 */
package com.solrodor.sdk_login.bean.re;

import android.text.TextUtils;

import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.serverinterface.applogin.VerifyDialogListener;

import java.io.Serializable;

public class AppLoginBean implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Mutable, reusable builder. Every builder method stores its argument and returns this, so
     * calls chain in any order, and a later call to the same method overwrites the earlier value.
     */
    public static class Builder {
        public String userName;
        public String password;
        public String deviceId;
        public String service;
        public String acctype;
        public HttpReply<AppLoginRsBean> httpReply;
        /**
         * Both verify fields start as empty strings rather than null, so a login built without a
         * verify code carries "" for each. Passing null to builderVerifyCode or
         * builderVerifyCodeType replaces that default with null.
         */
        public String verifyCode = "";
        public String verifyCodeType = "";

        /**
         * Defaults to false and dialogTheme defaults to 0 when their builder methods are never
         * called.
         */
        public boolean isCustomVerifyDialog;

        public VerifyDialogListener verifyDialogListener;
        public int dialogTheme;


        /**
         * Each call creates a separate bean from the Builder's current values, so one Builder can
         * produce several beans. Object fields such as httpReply and verifyDialogListener are
         * shared by reference, not copied.
         */
        public AppLoginBean build(){
            // TextUtils.isEmpty is true for null and for a zero-length string, so either missing
            // credential aborts the build, while a whitespace value such as " " passes. Example:
            // userName "a" with password never set throws IllegalStateException and no bean is
            // created.
            if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
                throw new IllegalStateException("UserName or Password is empty!");
            }
            // The private constructor is reachable here because Builder is nested inside
            // AppLoginBean.
            AppLoginBean appLoginBean = new AppLoginBean();
            appLoginBean.setAcctype(acctype);
            appLoginBean.setDeviceId(deviceId);
            appLoginBean.setDialogTheme(dialogTheme);
            appLoginBean.setHttpReply(httpReply);
            appLoginBean.setPassword(password);
            appLoginBean.setService(service);
            appLoginBean.setUserName(userName);
            appLoginBean.setVerifyCode(verifyCode);
            appLoginBean.setVerifyCodeType(verifyCodeType);
            appLoginBean.setCustomVerifyDialog(isCustomVerifyDialog);
            appLoginBean.setVerifyDialogListener(verifyDialogListener);
            return appLoginBean;

        }

        public Builder builderUserName(String userName){
            this.userName = userName;
            return this;
        }

        public Builder builderPassword(String password){
            this.password = password;
            return this;
        }

        public Builder builderVerifyCode(String verifyCode){
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder builderVerifyCodeType(String verifyCodeType){
            this.verifyCodeType = verifyCodeType;
            return this;
        }

        public Builder builderVerifyDialogListener(VerifyDialogListener verifyDialogListener){
            this.verifyDialogListener = verifyDialogListener;
            return this;
        }

        public Builder builderDeviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }

        public Builder builderService(String service){
            this.service = service;
            return this;
        }

        public Builder builderAcctype(String acctype){
            this.acctype = acctype;
            return this;
        }

        public Builder builderHttpReply(HttpReply<AppLoginRsBean> httpReply){
            this.httpReply = httpReply;
            return this;
        }

        public Builder builderCustomVerifyDialog(boolean isCustomVerifyDialog){
            this.isCustomVerifyDialog = isCustomVerifyDialog;
            return this;
        }

        public Builder builderDialogTheme(int dialogTheme){
            this.dialogTheme = dialogTheme;
            return this;
        }

    }

    //外部无法新建对象来访问
    private AppLoginBean(){}
    /**
     * These setters are private, so only build fills the bean through them. deviceId, service,
     * acctype and httpReply are not validated and may stay null.
     */
    private void setUserName(String userName) {
        this.userName = userName;
    }

    private void setCustomVerifyDialog(boolean customVerifyDialog) {
        isCustomVerifyDialog = customVerifyDialog;
    }

    private void setVerifyDialogListener(VerifyDialogListener verifyDialogListener) {
        this.verifyDialogListener = verifyDialogListener;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void setService(String service) {
        this.service = service;
    }

    private void setAcctype(String acctype) {
        this.acctype = acctype;
    }

    private void setHttpReply(HttpReply<AppLoginRsBean> httpReply) {
        this.httpReply = httpReply;
    }

    private void setDialogTheme(int dialogTheme) {
        this.dialogTheme = dialogTheme;
    }

    /**
     * Public fields mirror the getters; code that assigns them directly bypasses the credential
     * check in build.
     */
    public String userName;
    public String password;
    public String deviceId;
    public String service;
    public String acctype;
    public HttpReply<AppLoginRsBean> httpReply;

    public String getVerifyCode() {
        return verifyCode;
    }

    public String verifyCode = "";

    public boolean isCustomVerifyDialog;
    public int dialogTheme;

    public String getVerifyCodeType() {
        return verifyCodeType;
    }

    /**
     * Unlike the other setters, this one and setVerifyCode are public, so the verify code and its
     * type can be replaced on a bean that is already built.
     */
    public void setVerifyCodeType(String verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }

    public String verifyCodeType = "";

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public VerifyDialogListener getVerifyDialogListener() {
        return verifyDialogListener;
    }

    public VerifyDialogListener verifyDialogListener;


    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getService() {
        return service;
    }

    public String getAcctype() {
        return acctype;
    }

    public HttpReply<AppLoginRsBean> getHttpReply() {
        return httpReply;
    }

    public boolean isCustomVerifyDialog() {
        return isCustomVerifyDialog;
    }

    public int getDialogTheme() {
        return dialogTheme;
    }
}
