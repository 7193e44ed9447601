/*
 * Fetches user information from the login server in one of two modes, chosen by the request bean's
 * type. Both modes read the stored service and routing values from SharedPref, build a URL with
 * apiVersion 301 and post an empty body asynchronously. The raw result or the error is then handed
 * to the bean's listener.
 */
package com.solrodor.sdk_login.service.serverinterface.getuserinfo;

import android.util.Log;

import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceBase;
import com.solrodor.sdk_login.utils.SharedPref;

import okhttp3.Request;
import okhttp3.internal.Util;

public class GetUserInfoWrapper extends ServerInterfaceBase<GetUserInfoRequestBean> {
    public static final String TAG = "GetUserInfoWrapper";
    public static final String TYPE_GET_USER_INFO_BY_ACCOUNT = "TYPE_GET_USER_INFO_BY_ACCOUNT";
    public static final String TYPE_GET_USER_INFO_BY_TOKEN = "TYPE_GET_USER_INFO_BY_TOKEN";

    @Override
    public void apply() {
        final String type = t.getType();
        final GetUserInfoRequestBean getUserInfoRequestBean = t;
        Request request;
        String url;
        // Only an exact match on TYPE_GET_USER_INFO_BY_TOKEN takes this branch, and any other
        // value looks the user up by account. For example, the default type "" goes to the else
        // branch, which appends &account= followed by the account.
        if (type.equals(TYPE_GET_USER_INFO_BY_TOKEN)) {
            url = urlHandler(LoginUrls.HOST_URL, LoginUrls.GET_USER_INFO, SharedPref.getInstance(context).getString("service", "") + "&apiVersion=301");
            // The stored token is sent as a header only in this mode; the account mode identifies
            // the user through the query string instead.
            request = new Request.Builder()
                    .url(url)
                    .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                    .header("token", SharedPref.getInstance(context).getString("token", ""))
                    .post(Util.EMPTY_REQUEST)
                    .build();
        } else {
            url = urlHandler(LoginUrls.HOST_URL, LoginUrls.GET_USER_INFO, SharedPref.getInstance(context).getString("service", "") + "&apiVersion=301&account=" + getUserInfoRequestBean.getAccount());
            request = new Request.Builder()
                    .url(url)
                    .header("routing", SharedPref.getInstance(context).getString("routing", ""))
                    .post(Util.EMPTY_REQUEST)
                    .build();
        }
        Log.e(TAG, "apply: url = " + url);

        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                getUserInfoRequestBean.getListener().onError(e);
            }

            @Override
            public void onResponse(String result) {
                getUserInfoRequestBean.getListener().onSuccess(result);
            }
        });

    }
}
