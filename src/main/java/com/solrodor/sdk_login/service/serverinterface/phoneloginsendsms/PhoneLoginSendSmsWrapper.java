/*
 * Asks the server to send a login verification code by SMS. apply() keeps the bean from t, and
 * sendSms() POSTs a JSON body holding only the phone number to the send-code path. The URL is
 * built by urlHandler from the host, the path and the stored service value, and the stored routing
 * value goes as a header. Unlike the login call, no fgDeviceId header is sent. The reply text or
 * the failure goes unchanged to the bean's listener.
 */
package com.solrodor.sdk_login.service.serverinterface.phoneloginsendsms;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.PhoneLoginSendSmsReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 短信登录接口
 */

public class PhoneLoginSendSmsWrapper extends ServerInterfaceBase<PhoneLoginSendSmsRequestBean> {

    private static final String TAG = "SIMCardLoginWrapper";
    private PhoneLoginSendSmsRequestBean sendSmsRequest;

    @Override
    public void apply() {
        sendSmsRequest = t;
        sendSms();
    }

    private void sendSms() {
        // A null phone is not checked here and is passed into the body as it is.
        String phone = sendSmsRequest.getPhone();
        String jsonStr = JsonUtils.serialize(new PhoneLoginSendSmsReBean(
                phone));

        RequestBody body = RequestBody.create(jsonType, jsonStr);
        final Request request = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, "/cas/app/sendSmsCode", SharedPref.getInstance(context).getString("service", "")))
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .post(body)
                .build();

        // Nothing is stored on success; the listener receives the response string exactly as it
        // arrived.
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                sendSmsRequest.getServerResponseListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "login onResponse: " + response);
                sendSmsRequest.getServerResponseListener().onSuccess(response);
            }
        });
    }
}
