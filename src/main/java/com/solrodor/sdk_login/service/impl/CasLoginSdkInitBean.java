/*
 * Holds the settings the SDK starts from: application context, login mode, wifi matching mode,
 * product flag, host URL and key-exchange flag. It also holds the activity that CasLoginSdk's
 * lifecycle callbacks track. The private constructor leaves the nested Builder as the way to make
 * one. After build, login mode, wifi mode, host URL and the tracked activity have public setters,
 * while context, product flag and kex have private setters that only build calls.
 */
package com.solrodor.sdk_login.service.impl;

import android.app.Activity;
import android.content.Context;

import com.solrodor.sdk_login.service.utils.CasLoginMode;
import com.solrodor.sdk_login.service.utils.CasLoginWifiMode;

public class CasLoginSdkInitBean {
    //上下文
    public Context context;
    /**
     * Written on every activity resume and nulled by cleanActivity, so it may be null at any time
     * after start.
     */
    public Activity activity;
    //记录启动登陆产生的 activity 类名
    public String activityClass;
    //登陆的模式，是自己登陆，还是使用系统的默认UI登陆
    public CasLoginMode casLoginMode = CasLoginMode.UI_DEFAULT;
    //WIFI 匹配模式
    public CasLoginWifiMode wifiMode = CasLoginWifiMode.NORMAL;
    //标志是线上环境还是sit环境
    public boolean isProduct;
    /**
     * build() keeps this URL, UI_DEFAULT and NORMAL where the Builder's field is left unset.
     */
    public String hostUrl = "https://cas.sit.example/cas";

    private CasLoginSdkInitBean() {
        super();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public void setCasLoginMode(CasLoginMode casLoginMode) {
        this.casLoginMode = casLoginMode;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    /** 是否进行KEX公钥交换; without it the SDK talks the old API. */
    public boolean kex;

    private void setKex(boolean kex) {
        this.kex = kex;
    }

    /**
     * Returns the negation of kex: a bean built without builderKex(true) reports the old API,
     * which CaptchaConfig.isUseOldApi relies on.
     */
    public boolean getUserOlderApi() {
        return !kex;
    }

    private void setProduct(boolean isProduct) {
        this.isProduct = isProduct;
    }

    public void setWifiMode(CasLoginWifiMode wifiMode) {
        this.wifiMode = wifiMode;
    }

    /**
     * Clears the recorded class name too, so the stop check in CasLoginSdk stays off until
     * activityClass is set again.
     */
    public void cleanActivity() {
        this.activity = null;
        this.activityClass = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public CasLoginMode getCasLoginMode() {
        return casLoginMode;
    }

    public Context getContext() {
        return context;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public CasLoginWifiMode getWifiMode() {
        return wifiMode;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public static class Builder {
        //上下文
        public Context context;
        //登陆的模式，是自己登陆，还是使用系统的默认UI登陆
        public CasLoginMode casLoginMode;
        //标志是线上环境还是sit环境
        public boolean isProduct;
        public String hostUrl;
        //WIFI 匹配模式
        public CasLoginWifiMode wifiMode;
        /**
         * Defaults to false, which makes the built bean report the old API.
         */
        public boolean kex;

        /**
         * 是否进行KEX公钥交换
         */
        public Builder builderKex(boolean kex) {
            this.kex = kex;
            return this;
        }

        /**
         * 是自己登陆，还是跳转系统页面登陆
         *
         * @param casLoginMode 自己登陆或者跳转系统页面登陆
         */
        public Builder builderLoginMode(CasLoginMode casLoginMode) {
            this.casLoginMode = casLoginMode;
            return this;
        }

        /**
         * 保存的是 ApplicationContext
         *
         * @param context Context
         */
        public Builder builderContext(Context context) {
            // Holding the application context keeps the bean from pinning an activity; a null
            // context throws here.
            this.context = context.getApplicationContext();
            return this;
        }

        /**
         * 传入 url
         *
         * @param hostUrl URL
         */
        public Builder builderEnvUrl(String hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }

        /**
         * false -> 测试环境
         * true  -> 线上环境
         *
         * @param isProduct 是否是生产环境
         */
        public Builder builderProduct(boolean isProduct) {
            this.isProduct = isProduct;
            return this;
        }

        /**
         * WIFI 匹配模式
         *
         * @param wifiMode WifiMode
         */
        public Builder builderWifiMode(CasLoginWifiMode wifiMode) {
            this.wifiMode = wifiMode;
            return this;
        }

        /**
         * Copies the Builder fields into the new bean; a null mode or url keeps the bean's default.
         */
        public CasLoginSdkInitBean build() {
            CasLoginSdkInitBean casLoginSdkInitBean = new CasLoginSdkInitBean();
            if (casLoginMode != null) casLoginSdkInitBean.setCasLoginMode(casLoginMode);
            // Context is copied even when it was never set; CasLoginSdk.init then rejects the bean
            // because its context is null.
            casLoginSdkInitBean.setContext(context);
            if (hostUrl != null) casLoginSdkInitBean.setHostUrl(hostUrl);
            if (wifiMode != null) casLoginSdkInitBean.setWifiMode(wifiMode);
            // Primitive flags have no unset state, so product and kex are copied as given, false
            // by default.
            casLoginSdkInitBean.setProduct(isProduct);
            casLoginSdkInitBean.setKex(kex);
            return casLoginSdkInitBean;
        }
    }
}
