/*
 * Sends one login POST and passes the raw reply or the error to the listener carried by the
 * request bean. It RSA-encrypts the password with the stored public key, serializes the
 * credentials to JSON and posts them asynchronously. apply runs on the thread started by
 * applyServer; it copies requestBean into request and then calls sendLoginRequest.
 */
package com.solrodor.sdk_login.service.serverinterface.applogin;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.AppLoginReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.RSAEncryptUtil;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 包装用户登录的网络请求过程的类
 */
public class AppLoginWrapper extends ServerInterfaceBase<AppLoginRequestBean> {
    public static final String TAG = "AppLoginWrapper";
    public AppLoginRequestBean request;

    private void sendLoginRequest() {
        // The key comes from shared preferences under PUBLIC_KEY, and only the encrypted string
        // goes into the body.
        String encryptedPwd = RSAEncryptUtil.encryptRSAData(
                SharedPref.getInstance(context).getString("PUBLIC_KEY", ""),
                request.getPassword());
        // The body carries user name, encrypted password, verify code, device id and country code
        // only.
        String json = JsonUtils.serialize(new AppLoginReBean(request.getUserName(),
                encryptedPwd,
                request.getVerifyCode(),
                request.getDeviceId(),
                request.getCountryCode()));
        RequestBody requestBody = RequestBody.create(jsonType, json);
        // The URL is urlHandler's result plus "&apiVersion=301"; the ampersand fits because that
        // result already holds a query. keyid, routing and token come from shared preferences, and
        // requestId and requestIdType come from the bean.
        Request postRequest = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, LoginUrls.APP_LOGIN,
                        SharedPref.getInstance(context).getString("service", ""))
                        + "&apiVersion=301")
                .header("keyid", SharedPref.getInstance(context).getString("keyid", ""))
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("token", SharedPref.getInstance(context).getString("token", ""))
                .header("requestId", request.getRequestId())
                .header("requestIdType", request.getRequestIdType())
                .post(requestBody)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(postRequest, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                // The callback's parameter named request hides the field, so the field has to be
                // reached as AppLoginWrapper.this.request.
                AppLoginWrapper.this.request.getListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "login onResponse: " + response);
                // The response string is passed on unparsed, so decoding is left to the listener.
                AppLoginWrapper.this.request.getListener().onSuccess(response);
            }
        });

    }

    @Override
    public void apply() {
        this.request = requestBean;
        sendLoginRequest();
    }
}
