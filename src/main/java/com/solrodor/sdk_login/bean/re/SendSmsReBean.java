/*
 * Holds a send-SMS-code request with username, app name and slide code. It can be filled either by
 * the three-argument constructor or by the empty constructor followed by the setters.
 */
package com.solrodor.sdk_login.bean.re;

import java.io.Serializable;

//发送短信验证码
public class SendSmsReBean implements Serializable {

    private String username;
    private String appName;
    private String slideCode;

    /**
     * Leaves every field null until the setters run.
     */
    public SendSmsReBean() {
    }

    public SendSmsReBean(String username, String appName, String slideCode) {
        this.username = username;
        this.appName = appName;
        this.slideCode = slideCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getSlideCode() {
        return slideCode;
    }

    public String getUsername() {
        return username;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSlideCode(String slideCode) {
        this.slideCode = slideCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
