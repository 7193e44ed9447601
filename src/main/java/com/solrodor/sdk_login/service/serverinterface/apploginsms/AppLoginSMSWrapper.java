/*
 * Sends an SMS-code login request to the CAS app login endpoint and forwards the raw reply to the
 * listener carried by the request bean. apply() stores the bean supplied through the base class
 * and posts it at once through OkHttpTask. Headers are taken from SharedPref, and the verify code
 * is added as requestId.
 */
package com.solrodor.sdk_login.service.serverinterface.apploginsms;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.AppLoginSMSReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

public class AppLoginSMSWrapper extends ServerInterfaceBase<AppLoginSMSRequestBean> {

    final private static String logTag = "AppLoginWrapper";

    private AppLoginSMSRequestBean request;

    /**
     * Lets the anonymous callback reach the bean, because in onError the parameter named request
     * hides the field.
     */
    public static AppLoginSMSRequestBean getRequest(AppLoginSMSWrapper self) {
        return self.request;
    }

    @Override
    public void apply() {
        // The callbacks read this field when they fire, so a second apply() before a reply arrives
        // makes them use the newer bean.
        this.request = t;
        sendLoginRequest();
    }

    private void sendLoginRequest() {

        // The login type is fixed to "sms"; every other value comes from the bean.
        String reqJsonStr = JsonUtils.serialize(new AppLoginSMSReBean(request.getPhone(), request.getService(), request.getAccount(), request.getDeviceId(), request.getVerifyCode(), "sms"));
        RequestBody requestBody = RequestBody.create(jsonType, reqJsonStr);
        final Request okRequest = new Request.Builder()
                .url(LoginUrls.HOST_URL + "/cas/app/login3.0")
                .header("keyid", SharedPref.getInstance(context).getString("keyid", ""))
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("token", SharedPref.getInstance(context).getString("token", ""))
                .header("requestId", request.getVerifyCode())
                .post(requestBody).build();
        OkHttpTask.getInstance(context).getAsynHttp(okRequest, new ResultCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e(logTag, "login onResponse: " + response);
                request.getServerResponseListener().onSuccess(response);
            }

            @Override
            public void onError(Request request, Exception exception) {
                // Here request is the OkHttp request, used only for its URL in the log.
                Log.e(logTag, exception.getMessage() + ": with " + request.url().toString());
                AppLoginSMSWrapper.getRequest(AppLoginSMSWrapper.this).getServerResponseListener().onError(exception);
            }
        });
    }
}
