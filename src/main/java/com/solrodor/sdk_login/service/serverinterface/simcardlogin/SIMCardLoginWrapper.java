/*
 * Performs a SIM-card login. apply() stores the base-class bean t, and sendLogin() reads its
 * fields and looks up a device id in a content provider under the host app's package name. It then
 * creates a random challenge and posts JSON with routing and fgDeviceId headers to the simlogin
 * path that urlHandler builds. On a response it saves the raw challenge and the phone mask to
 * SharedPref before calling the listener's onSuccess; on error it only forwards the exception.
 * ChooseAccountActivity later reads the saved phone mask.
 */
package com.solrodor.sdk_login.service.serverinterface.simcardlogin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.solrodor.sdk_login.bean.re.SIMCardLoginReBean;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.security.SecureRandom;

public class SIMCardLoginWrapper extends ServerInterfaceBase<SIMCardLoginRequestBean> {

    private static final String TAG = "SIMCardLoginWrapper";
    private SIMCardLoginRequestBean requestBean;

    public static SIMCardLoginRequestBean getRequestBean(SIMCardLoginWrapper wrapper) {
        return wrapper.requestBean;
    }

    private void sendLogin() {
        String sdkAppid = requestBean.getSdkAppid();
        String ticket = requestBean.getTicket();
        String service = requestBean.getService();
        String deviceId = requestBean.getDeviceId();
        String phoneMask = requestBean.getPhoneMask();
        String fgDeviceId = "";
        // The authority is the host app's package name plus a fixed suffix; if the query returns
        // no cursor, the header is sent with the empty default.
        Uri uri = Uri.parse("content://"+ context.getPackageName()+".login.provider/fgDeviceId");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "name","fgDeviceId"}, null, null, null);
        if (cursor != null) {
            // Each row overwrites fgDeviceId, so with several rows the last row's value is sent,
            // and with none it stays empty.
            while (cursor.moveToNext()){
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                fgDeviceId = cursor.getString(2);
                Log.e(TAG, "login: id: "+id+" name: "+name+" fgDeviceId: "+fgDeviceId);
            }
            cursor.close();
        }
        // The challenge is a fresh random value for each login attempt. The shaHandler result is
        // sent, while the raw value is what gets saved on success.
        byte[] challengeBytes = new byte[32];
        new SecureRandom().nextBytes(challengeBytes);
        // 32 random bytes encode to 43 URL-safe characters (256 bits over 6 bits per character,
        // rounded up), with no padding or line break.
        String code_challenge = Base64.encodeToString(challengeBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String code_challenge_encode = shaHandler(code_challenge);
        // The login type argument is the fixed string "sim" on every call.
        String json = JsonUtils.serialize(new SIMCardLoginReBean(service, sdkAppid, deviceId, ticket, phoneMask, "sim", code_challenge_encode));

        RequestBody body = RequestBody.create(jsonType, json);
        // The service query argument is read from SharedPref, not taken from the bean; the bean's
        // service goes only into the JSON body.
        Request request = new Request.Builder().url(urlHandler(LoginUrls.HOST_URL, "/cas/app/simlogin", SharedPref.getInstance(context).getString("service", "")))
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("fgDeviceId",fgDeviceId)
                .post(body).build();

        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                getRequestBean(SIMCardLoginWrapper.this).getServerResponseListener().onError(e);
            }

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "login onResponse: " + response);
                // code_challenge and phoneMask are locals captured by this callback, so each
                // response saves the values from its own request.
                SharedPref.getInstance(getCodeChallengeContext(SIMCardLoginWrapper.this)).putString("com.sf.express.cas.login.4A.code_challenge", code_challenge);
                SharedPref.getInstance(getPhoneNumContext(SIMCardLoginWrapper.this)).putString("com.sf.express.cas.login.4A.current.phone.num", phoneMask);
                getRequestBean(SIMCardLoginWrapper.this).getServerResponseListener().onSuccess(response);
            }
        });
    }

    /**
     * This getter and getPhoneNumContext both return the same context field.
     */
    public static Context getCodeChallengeContext(SIMCardLoginWrapper wrapper) {
        return wrapper.context;
    }

    public static Context getPhoneNumContext(SIMCardLoginWrapper wrapper) {
        return wrapper.context;
    }

    @Override
    public void apply() {
        // Must precede sendLogin, which reads every input through requestBean.
        requestBean = t;
        sendLogin();
    }


}
