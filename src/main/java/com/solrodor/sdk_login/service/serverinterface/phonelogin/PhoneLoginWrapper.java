/*
 * Performs the SMS code login. apply() stores the bean from t and calls login(), which reads
 * fgDeviceId from this app's login content provider and creates a random challenge. It then POSTs
 * a JSON body with phone, code, service, device, the login kind and the challenge's hash. The URL
 * comes from urlHandler with the host, the login path and a service value from shared preferences;
 * routing and fgDeviceId go as headers. On a response, the raw challenge and the phone number are
 * saved to shared preferences before the listener is called; on error, only the listener is
 * called.
 */
package com.solrodor.sdk_login.service.serverinterface.phonelogin;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.solrodor.sdk_login.bean.re.PhoneLoginReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.security.SecureRandom;

/**
 * 短信登录接口
 */

public class PhoneLoginWrapper extends ServerInterfaceBase<PhoneLoginRequestBean> {

    private static final String TAG = "SIMCardLoginWrapper";
    /**
     * Set by apply() and read again by the callbacks when the reply arrives.
     */
    private PhoneLoginRequestBean phoneLoginRequest;

    @Override
    public void apply() {
        phoneLoginRequest = t;
        login();
    }

    private void login() {
        final String phone = phoneLoginRequest.getPhone();
        final String verifyCode = phoneLoginRequest.getVerifyCode();
        final String service = phoneLoginRequest.getService();
        final String device = phoneLoginRequest.getDevice();

        String fgDeviceId = "";
        // Same provider path as the QR login-id call: the package name followed by
        // .login.provider/fgDeviceId.
        Uri FG_DEVICE_ID_URI = Uri.parse("content://" + context.getPackageName() + ".login.provider/fgDeviceId");

        //从本应用的登录 provider 读取 fgDeviceId，取最后一行
        Cursor query = context.getContentResolver().query(FG_DEVICE_ID_URI, new String[]{"_id", "name", "fgDeviceId"}, null, null, null);
        if (query != null) {
            while (query.moveToNext()) {
                int anInt = query.getInt(0);
                String name = query.getString(1);
                // A null or empty cursor leaves fgDeviceId as the empty string, and that empty
                // value is still sent as the header.
                fgDeviceId = query.getString(2);
                Log.e(TAG, "login: id: " + anInt + " name: " + name + " fgDeviceId: " + fgDeviceId);
            }
            query.close();
        }

        Log.e(TAG, "login: fgDeviceId: " + fgDeviceId);

        // The challenge is a fresh random value for each login attempt.
        // The request body carries only the hashed form.
        byte[] challengeBytes = new byte[32];
        new SecureRandom().nextBytes(challengeBytes);
        // 32 random bytes give 256 bits, which encode to a 43-character URL-safe string with no
        // padding or line breaks.
        String codeChallenge = Base64.encodeToString(challengeBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String codeChallengeHash = shaHandler(codeChallenge);
        // Arguments are positional, so they must follow the PhoneLoginReBean constructor order:
        // phone, code, service, device, the fixed kind "sms", then the hash.
        String jsonStr = JsonUtils.serialize(new PhoneLoginReBean(
                phone,
                verifyCode,
                service,
                device,
                "sms",
                codeChallengeHash));

        RequestBody body = RequestBody.create(jsonType, jsonStr);
        final Request request = new Request.Builder()
                .url(urlHandler(LoginUrls.HOST_URL, "/cas/app/smslogin", SharedPref.getInstance(context).getString("service", "")))
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("fgDeviceId", fgDeviceId)
                .post(body)
                .build();

        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                phoneLoginRequest.getServerResponseListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "login onResponse: " + response);
                // Only the raw challenge is kept on the device, and only once a response arrives,
                // so it is the value whose hash was just sent. Each response overwrites the stored
                // challenge and phone number from any earlier call.
                SharedPref.getInstance(context).putString("com.sf.express.cas.login.4A.code_challenge", codeChallenge);
                SharedPref.getInstance(context).putString("com.sf.express.cas.login.4A.current.phone.num", phone);
                phoneLoginRequest.getServerResponseListener().onSuccess(response);
            }
        });
    }
}
