/*
 * Receives the result of an FS SDK login hand-off and reports it to the listener held by
 * LoginService as a FengshengLoginRsBean. onCreate takes the service, the listener and the
 * protocol API from LoginClient. It then passes the launching intent, and any later intent, to the
 * protocol API with this activity as the handler. onResp branches on the error code: 40303 starts
 * a ticket request using values from SharedPref, and every other code is reported as a failure at
 * once.
 */
package com.solrodor.sdk_login.service.impl.linstener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.bean.rs.FengshengLoginRsBean;
import com.solrodor.sdk_login.constant.LoginResTypeEnum;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.utils.SharedPref;
import com.solrodor.sfim.openapi2.core.base.BaseReq;
import com.solrodor.sfim.openapi2.core.base.BaseResp;

import fsim.sdk.openapi.core.event.handler.IFSEventHandler;
import fsim.sdk.openapi.core.protocol.api.IFSProtocolApi;

public abstract class FengShengLoginCallbackActivity extends AppCompatActivity implements IFSEventHandler {

    private static final String logTag = "FengShengLoginCallbackA";
    private LoginService loginService;
    private CasLoginByFSUIListener casLoginListener;
    private IFSProtocolApi fsProtocolApi;

    /**
     * Used by the anonymous HTTP callback in onResp. It reads the field when called, and each
     * caller checks the result for null.
     */
    public static CasLoginByFSUIListener getCasLoginListener(FengShengLoginCallbackActivity activity) {
        return activity.casLoginListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "onCreate: ===================>");
        // Order matters: loginService must be fetched before the listener and the protocol API are
        // read from it. Both must be set before handleIntent, because this activity is the handler
        // whose onResp uses them.
        loginService = LoginClient.getService(LoginService.class);
        casLoginListener = loginService.getCasLoginByFSUIListener();
        fsProtocolApi = loginService.getIFSProtocolApi(this);

        fsProtocolApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(logTag, "onNewIntent: ===================>");
        // Reuses the fsProtocolApi set in onCreate for an intent delivered to an existing
        // instance.
        fsProtocolApi.handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only responses drive the login flow.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.errorCode;
        Log.e(logTag, "errorCode==========>" + errorCode);
        String errMsg = baseResp.errStr;
        Log.e(logTag, "errMsg==========>" + errMsg);

        // Only this code leads to a network call. errorCode and errMsg are captured by the
        // callback and copied into the result.
        if (errorCode == 40303) {
            // Both values default to an empty string if never stored. Note that service is passed
            // first and the CAS service URL second.
            String cas_serviceUrl = SharedPref.getInstance(this).getString("cas_serviceUrl", "");
            String service = SharedPref.getInstance(this).getString("service", "");
            loginService.fsLoginGetTicket(service, cas_serviceUrl, new HttpReply<FengshengLoginRsBean>() {
                @Override
                public void onFinished(FengshengLoginRsBean fengshengLoginRsBean) {
                    Log.e(logTag, "fsLoginGetTicket onFinished: fengshengLoginRsBean：" + fengshengLoginRsBean);
                    // On success the status is replaced with FS_LOGIN_SUCCESS. On failure,
                    // whatever status the returned bean already holds is kept.
                    if (fengshengLoginRsBean.isSuccess()) {
                        if (getCasLoginListener(FengShengLoginCallbackActivity.this) != null) {
                            fengshengLoginRsBean.setFsErrorCode(errorCode);
                            fengshengLoginRsBean.setFsData(errMsg);
                            fengshengLoginRsBean.setStatus(LoginResTypeEnum.FS_LOGIN_SUCCESS.getName());
                            getCasLoginListener(FengShengLoginCallbackActivity.this).onFSLoginSuccess(fengshengLoginRsBean);
                        }
                    } else {
                        if (getCasLoginListener(FengShengLoginCallbackActivity.this) != null) {
                            fengshengLoginRsBean.setFsErrorCode(errorCode);
                            fengshengLoginRsBean.setFsData(errMsg);
                            getCasLoginListener(FengShengLoginCallbackActivity.this).onFSLoginFailed(fengshengLoginRsBean);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A transport error has no server bean, so a new one is built with
                    // FS_GET_USER_TICKET_ERROR and no fsData.
                    if (getCasLoginListener(FengShengLoginCallbackActivity.this) != null) {
                        FengshengLoginRsBean fengshengLoginRsBean = new FengshengLoginRsBean();
                        fengshengLoginRsBean.setSuccess(false);
                        fengshengLoginRsBean.setFsErrorCode(errorCode);
                        fengshengLoginRsBean.setStatus(LoginResTypeEnum.FS_GET_USER_TICKET_ERROR.getName());
                        getCasLoginListener(FengShengLoginCallbackActivity.this).onFSLoginFailed(fengshengLoginRsBean);
                    }
                }
            });
        } else if (errorCode == 40302) {
            if (casLoginListener != null) {
                FengshengLoginRsBean fengshengLoginRsBean = new FengshengLoginRsBean();
                fengshengLoginRsBean.setSuccess(false);
                fengshengLoginRsBean.setFsErrorCode(errorCode);
                fengshengLoginRsBean.setFsData(errMsg);
                fengshengLoginRsBean.setStatus(LoginResTypeEnum.FS_LOGIN_USER_CANCELED.getName());
                casLoginListener.onFSLoginFailed(fengshengLoginRsBean);
            }
        } else {
            if (casLoginListener != null) {
                FengshengLoginRsBean fengshengLoginRsBean = new FengshengLoginRsBean();
                fengshengLoginRsBean.setSuccess(false);
                fengshengLoginRsBean.setFsErrorCode(errorCode);
                fengshengLoginRsBean.setFsData(errMsg);
                fengshengLoginRsBean.setStatus(LoginResTypeEnum.FS_LOGIN_ERROR.getName());
                casLoginListener.onFSLoginFailed(fengshengLoginRsBean);
            }
        }
        // Runs on every branch. In the 40303 case the activity finishes before the ticket reply
        // arrives, and the callback then uses only the listener.
        finish();
    }


}
