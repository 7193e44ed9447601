/*
 * Keeps one process-wide SDK instance that holds the start settings. init(CasLoginSdkInitBean)
 * checks the bean, copies its host URL into LoginUrls.HOST_URL and registers lifecycle callbacks
 * that record the resumed activity in the bean. updateCasLoginSdkInitBean later changes host, wifi
 * mode and login mode in that same bean. The other init overload stores the Application, starts
 * network-change listening and launches a background device-id fetch.
 */
package com.solrodor.sdk_login.service.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.service.impl.linstener.AuthFetchDeviceIdHandler;

public class CasLoginSdk {

    public static final String TAG = "CasLoginSdk";

    /**
     * volatile lets the unlocked check in getInstance see only a fully built instance.
     */
    public static volatile CasLoginSdk sInstance;
    //Sdk启动所需要的参数集合
    public CasLoginSdkInitBean casLoginSdkInitBean;
    public AuthFetchDeviceIdHandler authFetchDeviceIdHandler;
    private Application application;

    public static CasLoginSdk getInstance() {
        // This is the fast path without locking; the second check inside the lock stops two
        // threads that both saw null from making two instances.
        if (sInstance != null) return sInstance;
        synchronized (CasLoginSdk.class) {
            if (sInstance == null) sInstance = new CasLoginSdk();
            return sInstance;
        }
    }

    /**
     * 注册生命周期回调到 application, 确保当前的 activity 不会内存泄漏
     */
    private void initLifeCycleCallback() {
        // Builder.builderContext stores getApplicationContext, which is what lets this cast to
        // Application hold for beans made by the Builder.
        final Application application = (Application) casLoginSdkInitBean.getContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            // Each resume overwrites the stored activity, so the bean holds the most recently
            // resumed one.
            @Override
            public void onActivityResumed(Activity activity) {
                //记录当前启动的 activity
                casLoginSdkInitBean.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                String activityClass = casLoginSdkInitBean.getActivityClass();
                Activity nowActivity = casLoginSdkInitBean.getActivity();
                String localClassName = activity.getLocalClassName();
                String activityMessage = "onActivityStopped: activity=====>" + activity;
                String activityClassMessage = "onActivityStopped: activityClass=====>" + activityClass;
                String nowActivityMessage = "onActivityStopped: nowActivity=====>" + nowActivity;
                // Clears only when the stopped activity is the stored activity and its local
                // class name, which is the name relative to the package, matches the recorded
                // activityClass. Stopping any other activity keeps the stored reference.
                if (activityClass != null && nowActivity != null
                        && activityClass.equals(localClassName)
                        && nowActivity == activity) {
                    // cleanActivity nulls both the activity and the recorded class name, so a
                    // later resume sets the activity again but not the class.
                    casLoginSdkInitBean.cleanActivity();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public CasLoginSdkInitBean getCasLoginSdkInitBean() {
        return casLoginSdkInitBean;
    }

    public void init(CasLoginSdkInitBean casLoginSdkInitBean) {
        if (casLoginSdkInitBean == null) {
            throw new IllegalArgumentException("CasLoginSdkInitBean不能为空！");
        } else if (casLoginSdkInitBean.getContext() == null) {
            throw new IllegalArgumentException("Context不能为空！");
        } else {
            this.casLoginSdkInitBean = casLoginSdkInitBean;
        }
        // The static copy is refreshed here and in updateCasLoginSdkInitBean; a host set straight
        // on the bean does not reach it.
        LoginUrls.HOST_URL = casLoginSdkInitBean.getHostUrl();
        initLifeCycleCallback();
    }

    /**
     * This must follow init(CasLoginSdkInitBean), since the stored bean is null before that call.
     * Only host URL, wifi mode and login mode are copied, nulls included, unlike Builder.build,
     * which skips null ones. Context, kex, product flag and the tracked activity stay as they
     * were.
     */
    public void updateCasLoginSdkInitBean(CasLoginSdkInitBean bean) {
        this.casLoginSdkInitBean.setHostUrl(bean.getHostUrl());
        this.casLoginSdkInitBean.setWifiMode(bean.getWifiMode());
        this.casLoginSdkInitBean.setCasLoginMode(bean.getCasLoginMode());
        LoginUrls.HOST_URL = casLoginSdkInitBean.getHostUrl();
    }

    /**
     * Starts the device fingerprint: the id is fetched now and again whenever the network changes
     * while no valid id is stored. isProduct names the fingerprint environment.
     */
    public void init(Application application, boolean isProduct) {
        this.application = application;
        NetworkChangeReceiver.init(application);
        initDeviceFinger();
    }

    /** Fetches the device id in the background and stores it in the login provider. */
    public void initDeviceFinger() {
        // Does nothing until init(Application, boolean) has stored the application.
        if (application != null) {
            new CasLoginTaskHandlerNew().startFetchThread(application, CasLoginTaskHandlerNew.APP_DEVICE_ID_TASK);
        }
    }

    public AuthFetchDeviceIdHandler getAuthFetchDeviceIdHandler() {
        return authFetchDeviceIdHandler;
    }
}
