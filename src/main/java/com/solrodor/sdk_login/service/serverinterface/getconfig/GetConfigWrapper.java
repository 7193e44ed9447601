/*
 * Sends a configuration request to the login server and passes the reply to the listener held in
 * the request bean. apply serializes the config name into a JSON body and posts it asynchronously
 * through OkHttpTask. When the call finishes, the listener's onError gets the exception, or
 * onSuccess gets the raw response string.
 */
package com.solrodor.sdk_login.service.serverinterface.getconfig;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.AppGetConfigureReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetConfigWrapper extends ServerInterfaceBase<GetConfigRequestBean>{
    public static final String TAG = "GetConfigWrapper";
    @Override
    public void apply() {
        // Held in a final local so the anonymous callback can still reach the bean when the
        // response arrives after apply has returned.
        final GetConfigRequestBean requestBean = t;
        AppGetConfigureReBean appGetConfigureReBean = new AppGetConfigureReBean(requestBean.getConfigName());
        // The config name goes into the JSON body and is also passed to urlHandler as its third
        // argument when the URL is built.
        RequestBody requestBody = RequestBody.create(jsonType, JsonUtils.serialize(appGetConfigureReBean));
        Request request = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, LoginUrls.GET_CONFIGURE, requestBean.getConfigName()))
                .post(requestBody)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                requestBean.getListener().onError(e);
            }

            @Override
            public void onResponse(String result) {
                Log.e(TAG, "onResponse: ==========>" + result);
                requestBean.getListener().onSuccess(result);
            }
        });

    }
}
