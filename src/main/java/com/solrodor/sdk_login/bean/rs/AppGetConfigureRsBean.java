/*
 * Holds a configuration response as plain fields with getter and setter pairs: appid, authType,
 * keyid and publickey values, routing, status, token, transition, an expiry time and a slide-code
 * flag. There is no logic beyond storage. Values arrive either all at once through the
 * ten-argument constructor, or field by field after the no-arg constructor through setters or the
 * public fields.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class AppGetConfigureRsBean implements Serializable {
    public String appid;
    public String authType;
    /**
     * A primitive long, so it reads 0 when never set instead of null; its unit is not fixed by
     * this class.
     */
    public long expireTime;
    public String keyid;
    public String publickey;
    public String routing;
    public String status;
    public String token;
    public String transition;
    /**
     * This is the only field with an initializer. A bean made with the no-arg constructor
     * therefore reports "Y" here until it is changed, while every other String starts null.
     */
    public String checkSlideCode = "Y";

    public AppGetConfigureRsBean() {
    }

    /**
     * Takes all ten fields in declaration order and assigns each one as given. Passing null for
     * checkSlideCode replaces the "Y" default with null.
     */
    public AppGetConfigureRsBean(String appid, String authType, long expireTime, String keyid, String publickey, String routing, String status, String token, String transition, String checkSlideCode) {
        this.appid = appid;
        this.authType = authType;
        this.expireTime = expireTime;
        this.keyid = keyid;
        this.publickey = publickey;
        this.routing = routing;
        this.status = status;
        this.token = token;
        this.transition = transition;
        this.checkSlideCode = checkSlideCode;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getRouting() {
        return routing;
    }

    public void setRouting(String routing) {
        this.routing = routing;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public String getCheckSlideCode() {
        return checkSlideCode;
    }

    public void setCheckSlideCode(String checkSlideCode) {
        this.checkSlideCode = checkSlideCode;
    }
}
