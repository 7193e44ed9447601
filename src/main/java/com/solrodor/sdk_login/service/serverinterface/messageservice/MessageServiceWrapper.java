/*
 * Sends a message through the login server over one of two channels and reports the outcome to the
 * request bean's listener. apply picks the JSON body by type, then posts it with the stored
 * routing and token headers and an ActionType header of Send. The asynchronous callback passes the
 * raw response or the exception to the listener.
 */
package com.solrodor.sdk_login.service.serverinterface.messageservice;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.SendFengshengMessageReBean;
import com.solrodor.sdk_login.bean.re.SendPhoneMessageReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

public class MessageServiceWrapper extends ServerInterfaceBase<MessageServiceRequestBean> {
    public static final String TYPE_PHONE = "PHONE";
    public static final String TYPE_FENGSHENG = "SFIM";
    public static final String TAG = "MessageServiceWrapper";
    @Override
    public void apply() {
        // Kept in a final local so the callback can use the bean after apply has returned.
        final MessageServiceRequestBean requestBean = t;
        String type = requestBean.getType();
        // Only the PHONE and SFIM types fill this body: the phone path sends the type and phone
        // number, and the SFIM path sends the type, receiver and message.
        RequestBody requestBody = null;
        if (type.equals(TYPE_PHONE)){
            String phone = requestBean.getPhone();
            SendPhoneMessageReBean sendPhoneMessageReBean = new SendPhoneMessageReBean(type, phone);
            requestBody = RequestBody.create(jsonType, JsonUtils.serialize(sendPhoneMessageReBean));
        }
        else if (type.equals(TYPE_FENGSHENG)){
            SendFengshengMessageReBean messageReBean = new SendFengshengMessageReBean(type, requestBean.getReceiver(), requestBean.getMessage());
            requestBody = RequestBody.create(jsonType, JsonUtils.serialize(messageReBean));
        }

        // Here &apiVersion=301 is appended to the string that urlHandler returns, instead of being
        // passed inside its third argument as GetUserInfoWrapper does.
        Request request = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, LoginUrls.MESSAGE_SERVICE, SharedPref.getInstance(context).getString("service", "")) + "&apiVersion=301")
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("token", SharedPref.getInstance(context).getString("token", ""))
                .header("ActionType", "Send")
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
                requestBean.getListener().onSuccess(result);
            }
        });
    }
}
