/*
 * Sends the wrong-password message request: apply() serializes the request bean to JSON, posts it
 * asynchronously to a URL built with the stored service environment, and passes the outcome to the
 * bean's listener.
 */
package com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage;

import android.util.Log;

import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

public class WrongPwdSendMessageWrapper extends ServerInterfaceBase<WrongPwdSendMessageRequestBean> {

    public static final String TAG = "WrongPwdSendMessageWrap";

    public static final String SMS_TYPE = "sms";
    public static final String SFIM_TYPE = "sfim";

    @Override
    public void apply() {
        // Captured as final so the callbacks report to the listener of the bean in use when
        // apply() ran, even if t is replaced later.
        final WrongPwdSendMessageRequestBean bean = t;
        // Falls back to an empty string when no "service" value is stored, and is passed to
        // urlHandler with the host and path constants.
        String env = SharedPref.getInstance(context).getString("service", "");
        RequestBody body = RequestBody.create(jsonType, JsonUtils.serialize(bean));
        Request request = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, LoginUrls.WRONG_PWD_SEND_MESSAGE, env)).post(body)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                bean.getListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: ==========>" + response);
                // The raw response string is passed on unparsed, and a null listener would throw
                // here and in onError.
                bean.getListener().onSuccess(response);
            }
        });
    }
}
