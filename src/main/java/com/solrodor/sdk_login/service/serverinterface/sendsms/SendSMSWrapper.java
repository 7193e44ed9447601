/*
 * Sends one SMS request per apply() call. apply() copies the base-class bean t into requestBean,
 * then sendSms() builds JSON from that bean's phone number, app name and slide code. It
 * RSA-encrypts the JSON with the public key saved in SharedPref and posts it asynchronously with
 * the saved keyid header. The outcome goes to the listener carried by the same bean: onError gets
 * the exception, onSuccess gets the raw response text. requestBean must be set before sendSms
 * runs, because every read goes through that field.
 */
package com.solrodor.sdk_login.service.serverinterface.sendsms;

import android.util.Log;

import com.solrodor.sdk_login.bean.re.SendSmsReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.RSAEncryptUtil;
import com.solrodor.sdk_login.utils.SharedPref;

import java.io.UnsupportedEncodingException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class SendSMSWrapper extends ServerInterfaceBase<SendSmsRequestBean> {

    private static final String TAG = "SendSMSWrapper";
    private SendSmsRequestBean requestBean;

    /**
     * Lets the anonymous callback below read requestBean from its enclosing wrapper.
     */
    public static SendSmsRequestBean getRequestBean(SendSMSWrapper wrapper) {
        return wrapper.requestBean;
    }

    private void sendSms() {
        String phoneNum = requestBean.getPhoneNum();
        String appName = requestBean.getAppName();
        String slideCode = requestBean.getSlideCode();
        // The public key and the keyid header are both read from SharedPref on every call; nothing
        // in this class saves them.
        String public_key = SharedPref.getInstance(context).getString("PUBLIC_KEY", "");
        String json = JsonUtils.serialize(new SendSmsReBean(phoneNum, appName,slideCode));
        byte[] jsonBytes = null;
        try {
            // The whole UTF-8 JSON is encrypted, and these encrypted bytes, not the JSON text,
            // become the request body.
            jsonBytes = RSAEncryptUtil.encryptRSAData(public_key, json.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(jsonType, jsonBytes);
        Request request = new Request.Builder()
                .header("keyid", SharedPref.getInstance(context).getString("keyid", ""))
                .url(LoginUrls.HOST_URL + "/cas/app/sendSmsV2")
                .post(body)
                .build();

        // The callback runs after sendSms has returned and reads requestBean at that moment, so a
        // later apply() on the same wrapper changes which listener a pending call reports to.
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                getRequestBean(SendSMSWrapper.this).getServerResponseListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "login onResponse: " + response);
                // The response string is passed on unparsed.
                getRequestBean(SendSMSWrapper.this).getServerResponseListener().onSuccess(response);
            }
        });
    }

    @Override
    public void apply() {
        requestBean = t;
        sendSms();
    }


}
