/*
 * Fetches a login id from the server for a QR code. apply() reads the request bean held in t and
 * builds a GET URL from its type. When an id is present, the URL also carries the id, service URL,
 * service id and device id. Before sending, it reads fgDeviceId from this app's own login content
 * provider and sends it as a header, along with a routing value from shared preferences. The
 * response text or the exception is then passed to the bean's listener.
 */
package com.solrodor.sdk_login.service.serverinterface.getfengshengloginid;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;

/**
 * 获取风声码的登录id
 */
public class GetFengShengLoginIdWrapper extends ServerInterfaceBase<GetFengShengLoginIdRequestBean> {
    private static final String TAG = "GetUserInfoWrapper";

    @Override
    public void apply() {
        final GetFengShengLoginIdRequestBean requestBean = t;
        String id = requestBean.getId();
        String type = requestBean.getType();

        String url;
        String fgDeviceId = "";

        // Short form with only type, used when id is null or empty; unlike the long form, type is
        // not URL-encoded here.
        url = LoginUrls.HOST_URL + "/cas/qrcode?type=" + type;

        Uri FG_DEVICE_ID_URI = Uri.parse("content://" + context.getPackageName() + ".login.provider/fgDeviceId");
        //从本应用的登录 provider 读取 fgDeviceId，取最后一行
        Cursor query = context.getContentResolver().query(FG_DEVICE_ID_URI, new String[]{"_id", "name", "fgDeviceId"}, null, null, null);
        // A null cursor leaves fgDeviceId as the empty string, and that empty value is still sent
        // as the header.
        if(query != null){
            while (query.moveToNext()){
                int anInt = query.getInt(0);
                String name = query.getString(1);
                // A cursor with no rows also leaves fgDeviceId empty.
                fgDeviceId = query.getString(2);
                Log.e(TAG, "apply: id: " + anInt + " name: " + name + " fgDeviceId: " + fgDeviceId);
            }
            query.close();
        }
        Log.e(TAG, "login: fgDeviceId: " + fgDeviceId);
        if(!TextUtils.isEmpty(id)){
            String serviceId = requestBean.getServiceId();
            String serviceUrl = requestBean.getServiceUrl();
            String deviceId = requestBean.getDeviceId();
            // Every value goes through Uri.encode, so characters such as & or = inside a value
            // cannot split the query string.
            url = LoginUrls.HOST_URL + "/cas/qrcode?type=" + Uri.encode(type) + "&id=" + Uri.encode(id) +
                    "&service=" + Uri.encode(serviceUrl) +
                    "&serviceId=" + Uri.encode(serviceId) +
                    "&device=" + Uri.encode(deviceId);
        }

        final Request request = new Request.Builder()
                .url(url)
                .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                .header("fgDeviceId", fgDeviceId)
                .get()
                .build();

        Log.e(TAG, "apply: url = " + url);
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                // Both outcomes go straight to the listener without parsing; on success the
                // response string is handed over exactly as received.
                requestBean.getServerResponseListener().onError(e);
            }
            @Override
            public void onResponse(String response) {
                requestBean.getServerResponseListener().onSuccess(response);
            }
        });
    }
}
