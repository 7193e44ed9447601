/*
 * Posts the chosen account to the CAS choose-account login endpoint and passes the raw reply or
 * the exception to the bean's listener. apply() stores the bean supplied through the base class
 * and sends it at once. The whole bean is serialized as the JSON body. Only the routing header is
 * attached, read from SharedPref with an empty default.
 */
package com.solrodor.sdk_login.service.serverinterface.chooseaccountlogin;

import android.util.Log;

import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

public class ChooseAccountLoginWrapper extends ServerInterfaceBase<ChooseAccountLoginRequestBean> {

    private final static String logTag = "ChooseAccountLoginWrapp";

    private ChooseAccountLoginRequestBean request;

    /**
     * Needed in onError, where the parameter named request hides the field.
     */
    public static ChooseAccountLoginRequestBean getRequest(ChooseAccountLoginWrapper self) {
        return self.request;
    }

    @Override
    public void apply() {
        this.request = t;

        sendLoginRequest();

    }

    private void sendLoginRequest() {

        String reqJsonStr = JsonUtils.serialize(request);
        RequestBody requestBody = RequestBody.create(jsonType, reqJsonStr);
        final Request okRequest = new Request.Builder()
                .url(LoginUrls.HOST_URL + "/cas/app/chooseaccountlogin")
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .post(requestBody).build();
        OkHttpTask.getInstance(context).getAsynHttp(okRequest, new ResultCallBack() {
            @Override
            public void onResponse(String response) {
                Log.e(logTag, "login onResponse: " + response);
                // The response string is forwarded unparsed. The field is read when the callback
                // fires.
                request.getServerResponseListener().onSuccess(response);
            }

            @Override
            public void onError(Request request, Exception exception) {
                Log.e(logTag, exception.getMessage() + ": with " + request.url().toString());
                ChooseAccountLoginWrapper.getRequest(ChooseAccountLoginWrapper.this).getServerResponseListener().onError(exception);
            }
        });
    }
}
