package com.solrodor.sdk_login.service.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrodor.sdk_login.bean.re.AppLoginBean;
import com.solrodor.sdk_login.bean.re.GWChangeAccountLoginBean;
import com.solrodor.sdk_login.bean.rs.AccountUserInfo;
import com.solrodor.sdk_login.bean.rs.SwitchAccountLoginBean;
import com.solrodor.sdk_login.service.impl.linstener.GatewayTokenExpiredListener;
import com.solrodor.sdk_login.bean.re.GrantServiceTicketReBean;
import com.solrodor.sdk_login.bean.re.MessageValidateReBean;
import com.solrodor.sdk_login.bean.re.ModifyPhoneReBean;
import com.solrodor.sdk_login.bean.re.SendMessageReBean;
import com.solrodor.sdk_login.bean.re.TicketValidateReBean;
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean;
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.bean.rs.FengshengLoginRsBean;
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean;
import com.solrodor.sdk_login.bean.rs.GrantServiceTicketRsBean;
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean;
import com.solrodor.sdk_login.bean.rs.ModifyPhoneRsBean;
import com.solrodor.sdk_login.bean.rs.PhoneMessageVerifyRsBean;
import com.solrodor.sdk_login.bean.rs.SendMessageRsBean;
import com.solrodor.sdk_login.bean.rs.SendPhoneMessageRsBean;
import com.solrodor.sdk_login.bean.rs.TicketValidateRsBean;
import com.solrodor.sdk_login.constant.LoginResTypeEnum;
import com.solrodor.sdk_login.constant.LoginUrls;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.net.OkHttpTask;
import com.solrodor.sdk_login.net.ResultCallBack;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.captcha.CaptchaConfig;
import com.solrodor.sdk_login.service.captcha.CaptchaEnv;
import com.solrodor.sdk_login.service.captcha.CaptchaUIHandler;
import com.solrodor.sdk_login.service.captcha.DialogType;
import com.solrodor.sdk_login.service.captcha.OnCaptchaStateListener;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginByFSUIListener;
import com.solrodor.sdk_login.service.serverinterface.applogin.AppLoginRequestBean;
import com.solrodor.sdk_login.service.serverinterface.applogin.AppLoginWrapper;
import com.solrodor.sdk_login.service.serverinterface.applogin.VerifyDialogListener;
import com.solrodor.sdk_login.service.serverinterface.base.InterfaceType;
import com.solrodor.sdk_login.service.serverinterface.chooseaccountlogin.ChooseAccountLoginRequestBean;
import com.solrodor.sdk_login.service.serverinterface.chooseaccountlogin.ChooseAccountLoginWrapper;
import com.solrodor.sdk_login.service.serverinterface.base.ServerInterfaceCreator;
import com.solrodor.sdk_login.service.serverinterface.base.ServerResponseListener;
import com.solrodor.sdk_login.service.serverinterface.getconfig.GetConfigRequestBean;
import com.solrodor.sdk_login.service.serverinterface.getconfig.GetConfigWrapper;
import com.solrodor.sdk_login.service.serverinterface.getuserinfo.GetUserInfoRequestBean;
import com.solrodor.sdk_login.service.serverinterface.getuserinfo.GetUserInfoWrapper;
import com.solrodor.sdk_login.service.serverinterface.messageservice.MessageServiceRequestBean;
import com.solrodor.sdk_login.service.serverinterface.messageservice.MessageServiceWrapper;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageBean;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageRequestBean;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageWrapper;
import com.solrodor.sdk_login.service.utils.CasLoginMode;
import com.solrodor.sdk_login.service.utils.CasLoginWifiMode;
import com.solrodor.sdk_login.ui.CasLoginActivity;
import com.solrodor.sdk_login.utils.JsonUtils;
import com.solrodor.sdk_login.utils.SharedPref;

import com.solrodor.sfim.openapi2.core.base.BaseResp;

import fsim.sdk.openapi.core.protocol.api.IFSProtocolApi;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Holds mutable login state in public fields (context, initBean, captchaMode, captchaHandler), so
 * one instance carries a whole login attempt from the first request through any verification
 * rounds.
 */
public class LoginServiceImpl implements LoginService {
    public static final String TAG = "LoginServiceImpl";
    /**
     * Stored by initForCasLoginUI and handed back unchanged; getCasLoginByFSUIListener returns it
     * only when it also implements the narrower listener type.
     */
    public CasLoginUIListener uiListener;
    /**
     * Must be non-null before init runs in UI_DEFAULT mode, or init throws IllegalStateException.
     */
    public CasLoginSdkUIBean uiBean;

    /**
     * Assigned only in init, from initBean rather than from init's own argument, and passed to
     * every SharedPref and OkHttpTask lookup in this class.
     */
    public Context context;
    /**
     * Shared by every request body built directly in this class, so each direct POST is sent as
     * UTF-8 JSON.
     */
    public MediaType jsonMediaType = MediaType.parse("application/json;charset=utf-8");


    /**
     * Starts true and is replaced after each successful config reply; it becomes true only when
     * the reply's checkSlideCode is exactly "Y", so "y" or "N" both give false.
     */
    public boolean checkSlideCode = true;
    /**
     * Null until the first built-in dialog is shown, then replaced by a new handler on every
     * showCaptchaDialog call; completeLogin and refreshVerifyDialog test it for null before use.
     */
    public CaptchaUIHandler captchaHandler;
    /**
     * Taken from the CasLoginSdk singleton in init; showCaptchaDialog reads its wifi mode and
     * product flag, so it must be set before any built-in dialog appears.
     */
    public CasLoginSdkInitBean initBean;
    /**
     * showCaptchaDialog reads this while building the config, so every caller sets it first;
     * handleVerifyCodeExceeded leaves it alone, so that new dialog repeats the last type.
     */
    public boolean captchaMode = false; // 验证码展示模式  true滑动验证码    false手机短信验证码


    /* ==============================================================================================================================
                                            UI界面可配置的主流程
     * ==============================================================================================================================
     * */


    @Override
    public void initForCasLoginUI(CasLoginSdkUIBean uiBean, CasLoginUIListener uiListener) {
        // uiBean has to be stored before the init call below, because init checks it in UI_DEFAULT
        // mode; passing an empty host keeps the current LoginUrls.HOST_URL.
        this.uiBean = uiBean;
        this.uiListener = uiListener;

        /*========================默认自动初始化SDK【UI界面可配置的】======================*/
        init("", null);
    }

    @Override
    public CasLoginSdkUIBean getCasLoginSdkUIBean() {
        return uiBean;
    }

    @Override
    public CasLoginUIListener getCasLoginUIListener() {
        return uiListener;
    }


    /**
     * app信息配置获取
     *
     * @param service  服务名称
     * @param listener 回调
     */
    @Override
    public void initLoginConfigure(String service, HttpReply<AppGetConfigureRsBean> listener) {
        // The factory result is cast to GetConfigWrapper, so InterfaceType.GET_CONFIG must map to
        // that class or this throws ClassCastException before any request is sent.
        GetConfigWrapper getConfigWrapper = (GetConfigWrapper) ServerInterfaceCreator.create(InterfaceType.GET_CONFIG);
        getConfigWrapper.applyServer(new GetConfigRequestBean.Builder().configName(service).listener(new ServerResponseListener() {

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onSuccess(String body) {
                Log.e(TAG, "initLoginConfigure onResponse: ==========>received");
                try {
                    // Parsing, the "Y" test and saving all sit inside the try, so a bad body or a
                    // null checkSlideCode field reaches listener.onError instead of escaping the
                    // network callback.
                    AppGetConfigureRsBean rsBean = JsonUtils.deserialize(body, AppGetConfigureRsBean.class);
                    //是否需要校验图形验证码
                    checkSlideCode = rsBean.getCheckSlideCode().equals("Y");
                    // Saving runs before onFinished, so a listener that reads SharedPref inside
                    // its callback already sees the new appid, routing and token.
                    saveConfigure(rsBean, service);
                    if (listener != null) {
                        listener.onFinished(rsBean);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }).build());
    }

    // app信息配置获取 的结果持久化
    private void saveConfigure(AppGetConfigureRsBean rsBean, String service) {
        // Every value here is read back later with an empty-string default: appid by modifyPhone,
        // validateMessage and tooManyWrongPwdSendPhoneMessage, and routing and token by the direct
        // requests, so those calls send empty values until this has run once.
        SharedPref.getInstance(context).putString("service", service);
        SharedPref.getInstance(context).putString("appid", rsBean.getAppid());
        SharedPref.getInstance(context).putString("authType", rsBean.getAuthType());
        SharedPref.getInstance(context).putLong("EXPIRE_TIME", rsBean.getExpireTime());
        SharedPref.getInstance(context).putString("keyid", rsBean.getKeyid());
        SharedPref.getInstance(context).putString("PUBLIC_KEY", rsBean.getPublickey());
        SharedPref.getInstance(context).putString("routing", rsBean.getRouting());
        SharedPref.getInstance(context).putString("token", rsBean.getToken());
        SharedPref.getInstance(context).putString("TRANSITION", rsBean.getToken());
    }


    /**
     * 解析登录返回并按状态处理
     */
    private void handleLoginResponse(String content, AppLoginBean loginBean) {
        // A JSON error here propagates to appLogin's catch and reaches the reply as onError; in
        // that case nothing is saved and no dialog changes.
        AppLoginRsBean rsBean = JsonUtils.deserialize(content, AppLoginRsBean.class);
        //保存登陆回调数据
        saveLoginInfo(rsBean);

        // Eight statuses count as final and go to completeLogin, which reports the result and
        // closes any open check dialog. For example, ACCOUNT_LOCKED reports and hides, while
        // NEED_SLIDE shows a slide check. A status matching no branch here produces no callback at
        // all.
        if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.SUCCESS.getName()) //登录成功
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.REQUIRE_USERNAME_PASSWORD.getName()) //账号或者密码为空
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.INVALID_PASSWORD.getName())
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.FAILED_LOGIN.getName()) //登录失败
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.ACCOUNT_LOCKED.getName()) //账户锁定
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.PASSWORD_EXPIRED.getName()) //密码过期
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.LOGIN_TOO_FREQUENTLY.getName()) //访问过于频繁
                || TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.DEVICE_ERROR.getName()) // 不存在此终端号码
        ) {
            completeLogin(loginBean, rsBean);
        } else if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.NEED_SLIDE.getName())) {//需要滑动验证码
            // The boolean selects the slide type (true) or the SMS type (false); showVerifyDialog
            // and refreshVerifyDialog use the same meaning.
            showVerifyDialog(loginBean, rsBean, true);
        } else if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.NEED_SMS.getName())) { //需要手机短信验证码
            showVerifyDialog(loginBean, rsBean, false);
        } else if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.INVALID_SLIDE_VERIFY_CODE.getName())) { //滑动验证码错误
            refreshVerifyDialog(loginBean, rsBean, true);
        } else if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.INVALID_SMS_VERIFY_CODE.getName())) { //短信错误
            refreshVerifyDialog(loginBean, rsBean, false);
        } else if (TextUtils.equals(rsBean.getStatus(), LoginResTypeEnum.VERIFY_CODE_WRONG_EXCCED_MAX_TIMES.getName())) { //验证码错误 超过最大次数
            // Reached when the server rejects too many verification codes; handling differs by
            // whether the caller supplied its own dialog.
            handleVerifyCodeExceeded(loginBean, rsBean);
        }
    }


    /**
     * 全局动态密码错误次数超出限制的状态处理
     */
    private void handleVerifyCodeExceeded(AppLoginBean loginBean, AppLoginRsBean rsBean) {
        // The reply first gets the server's bean in both branches below.
        if (loginBean.getHttpReply() != null) {
            loginBean.getHttpReply().onFinished(rsBean);
        }

        if (loginBean.isCustomVerifyDialog()) {
            // 验证码输入错误超过最大次数
            if (loginBean.getHttpReply() != null) {
                // For a caller-drawn dialog the reply gets a second onFinished with a new bean
                // whose only set field is the CUSTOM_VERIFY_CODE_MAX_ERROR_COUNT status, so the
                // caller can tell this case apart from the server's own status.
                AppLoginRsBean temp = new AppLoginRsBean();
                temp.setStatus(LoginResTypeEnum.CUSTOM_VERIFY_CODE_MAX_ERROR_COUNT.getName());
                loginBean.getHttpReply().onFinished(temp);
            }
        } else {
            // The built-in branch reports the server bean a second time, hides the current dialog,
            // then builds a fresh one; captchaMode is not changed, so it keeps the type of the
            // last dialog shown.
            completeLogin(loginBean, rsBean);
            showCaptchaDialog(loginBean);
        }
    }


    /**
     * Runs for every parsed login reply, failures included, and also after chooseAccountLogin, so
     * these keys always hold the latest reply's values; LOGIN_ST feeds ticketValidate and
     * LOGIN_TGT feeds grantServiceTicket.
     */
    private void saveLoginInfo(AppLoginRsBean rsBean) {
        SharedPref.getInstance(context).putLong("LOGIN_EXPIRE", rsBean.getExpireTime());
        SharedPref.getInstance(context).putString("LOGIN_ST", rsBean.getSt());
        SharedPref.getInstance(context).putString("LOGIN_TGT", rsBean.getTgt());
        SharedPref.getInstance(context).putString("LOGIN_PWD_CHANGE_TIME", rsBean.getPwdChangedTime());
    }


    /**
     * Reports first, then closes the dialog: a caller-drawn one through needHideVerifyDialog, a
     * built-in one through the current handler if one was ever created. Calling it with no dialog
     * open only does the reporting.
     */
    private void completeLogin(AppLoginBean loginBean, AppLoginRsBean rsBean) {
        if (loginBean.getHttpReply() != null) {
            loginBean.getHttpReply().onFinished(rsBean);
        }
        if (loginBean.isCustomVerifyDialog()) {
            if (loginBean.getVerifyDialogListener() != null) {
                loginBean.getVerifyDialogListener().needHideVerifyDialog(rsBean);
            }
        } else {
            //内部实现
            if (captchaHandler != null) {
                captchaHandler.hideCaptchaDialog();
            }
        }
    }


    /**
     * Unlike showVerifyDialog, a built-in dialog that is still visible is updated in place and not
     * rebuilt. Example: INVALID_SMS_VERIFY_CODE with the dialog already closed sets captchaMode to
     * false and opens a new PHONE_MESSAGE dialog.
     */
    private void refreshVerifyDialog(AppLoginBean loginBean, AppLoginRsBean rsBean, boolean isSlideDialogType) {
        if (loginBean.getHttpReply() != null) {
            loginBean.getHttpReply().onFinished(rsBean);
        }

        boolean isCustomDialog = loginBean.isCustomVerifyDialog();

        VerifyDialogListener verifyDialogListener = loginBean.getVerifyDialogListener();
        if (isSlideDialogType) {
            if (isCustomDialog) {
                if (verifyDialogListener != null) {
                    verifyDialogListener.needRefreshVerifyDialog(true, rsBean);
                }
            } else {
                // isShow guards against refreshing a dialog the user has already closed; a closed
                // or absent one is rebuilt with captchaMode set to the slide type.
                if (captchaHandler != null && captchaHandler.isShow()) {
                    //内部实现
                    captchaHandler.refreshCaptchaView();
                } else {
                    captchaMode = true;
                    showCaptchaDialog(loginBean);
                }
            }
        } else {
            if (isCustomDialog) {
                if (verifyDialogListener != null) {
                    verifyDialogListener.needRefreshVerifyDialog(false, rsBean);
                }
            } else {
                // Same choice as the slide branch, but refreshSendMessageView updates the SMS
                // view, and a rebuild uses the PHONE_MESSAGE type.
                if (captchaHandler != null && captchaHandler.isShow()) {
                    //内部实现
                    captchaHandler.refreshSendMessageView();
                } else {
                    captchaMode = false;
                    showCaptchaDialog(loginBean);
                }
            }
        }
    }

    /**
     * The reply hears about every NEED_SLIDE or NEED_SMS status before any dialog work, so a
     * caller can react even when it draws nothing itself.
     */
    private void showVerifyDialog(AppLoginBean loginBean, AppLoginRsBean rsBean, boolean isSlideDialogType) {
        if (loginBean.getHttpReply() != null) {
            loginBean.getHttpReply().onFinished(rsBean);
        }

        boolean isCustomDialog = loginBean.isCustomVerifyDialog();

        // Fetched once here; with a caller-drawn dialog and no listener set, neither branch shows
        // anything, and the reply above is the only sign that a check is needed.
        VerifyDialogListener verifyDialogListener = loginBean.getVerifyDialogListener();
        if (isSlideDialogType) {
            if (isCustomDialog) {
                if (verifyDialogListener != null) {
                    verifyDialogListener.needVerifyDialog(true, rsBean);
                }
            } else {
                // completeLogin must run before showCaptchaDialog. It hides the dialog held in
                // captchaHandler, and that field is overwritten with a new handler right after. It
                // also passes rsBean to the reply a second time.
                completeLogin(loginBean, rsBean);
                // This must be set before showCaptchaDialog, which reads it to choose CAPTCHA or
                // PHONE_MESSAGE.
                captchaMode = true;
                showCaptchaDialog(loginBean);
            }
        } else {
            if (isCustomDialog) {
                if (verifyDialogListener != null) {
                    verifyDialogListener.needVerifyDialog(false, rsBean);
                }
            } else {
                // Same order as the slide branch: hide the previous built-in dialog, set the mode
                // to PHONE_MESSAGE, then open a new one.
                completeLogin(loginBean, rsBean);
                captchaMode = false;
                showCaptchaDialog(loginBean);
            }
        }
    }

    /**
     * Builds a fresh built-in dialog from the current initBean and captchaMode, so init must have
     * set initBean first.
     */
    private void showCaptchaDialog(AppLoginBean loginBean) {
        //内部实现
        CasLoginWifiMode casLoginWifiMode = initBean.getWifiMode();
        boolean isProduct = initBean.isProduct();
        // DEV wifi mode always picks the DEV environment; otherwise the product flag decides. For
        // example, a non-DEV mode with isProduct false gives SIT, and with isProduct true gives
        // PRODUCT.
        CaptchaEnv captchaEnv = casLoginWifiMode == CasLoginWifiMode.DEV ? CaptchaEnv.DEV : (isProduct ? CaptchaEnv.PRODUCT : CaptchaEnv.SIT);
        CaptchaConfig config = new CaptchaConfig.Builder()
                .builderCaptchaEnv(captchaEnv)
                .builderAccount(loginBean.getUserName())
                .builderCaptchaDialogTheme(loginBean.getDialogTheme())
                .builderDeviceId(loginBean.getDeviceId())
                .builderDialogType(captchaMode ? DialogType.CAPTCHA : DialogType.PHONE_MESSAGE)
                .build();

        // Captured once for the lifetime of this dialog; the lifecycle callbacks below still
        // notify a caller-supplied listener, with a null check on each.
        VerifyDialogListener dialogListener = loginBean.getVerifyDialogListener();

        // The new handler replaces the field without hiding the old one; the show paths close the
        // old dialog through completeLogin beforehand.
        captchaHandler = new CaptchaUIHandler(config, new OnCaptchaStateListener() {
            @Override
            public void onCaptchaClosed() {
                if (dialogListener != null) {
                    dialogListener.sdkDefaultVerifyDialogClosed();
                }
            }

            @Override
            public void onCaptchaDialogShow() {
                if (dialogListener != null) {
                    dialogListener.sdkDefaultVerifyDialogShow();
                }
            }

            @Override
            public void onCaptchaVerifyError(String msg) {
                if (dialogListener != null) {
                    dialogListener.sdkDefaultCaptchaSlideError();
                }
            }

            @Override
            public void onCaptchaVerifySuccess(String verifyCode, String verifyType) {
                // Type and code are written into the same bean the user started with, so the next
                // appLogin carries the original username, password and reply along with the new
                // code.
                loginBean.setVerifyCodeType(verifyType);
                loginBean.setVerifyCode(verifyCode);
                // Re-enters the login request, whose reply goes back through handleLoginResponse;
                // a wrong code lands in refreshVerifyDialog and the cycle repeats until a final
                // status arrives.
                appLogin(loginBean);
            }
        });

        // Shown only after the field holds the new handler, so a status that arrives while the
        // dialog is open is applied to this dialog.
        captchaHandler.showCaptchaDialog();
    }

    @Override
    public void init(String hostUrl, Context context) {
        // A null or empty host keeps the current value; a non-empty one replaces the static
        // LoginUrls.HOST_URL for every later request built from it.
        if (!TextUtils.isEmpty(hostUrl)) {
            LoginUrls.HOST_URL = hostUrl;
        }
        initBean = CasLoginSdk.getInstance().getCasLoginSdkInitBean();
        // Fails fast when the SDK has not been set up, before any field here is changed, so
        // context stays as it was.
        if (initBean == null) {
            throw new IllegalStateException("casLoginSdkInitBean！请先在Application里面初始化SDK！");
        }
        this.context = initBean.getContext();

        // Only UI_DEFAULT mode opens the login screen; in other modes init only records the SDK
        // state and host.
        if (initBean.getCasLoginMode() == CasLoginMode.UI_DEFAULT) {//UI默认界面的登陆
            if (uiBean == null) {
                throw new IllegalStateException("casLoginSdkUIBean为null！如果通过CasLoginMode.UI_DEFAULT使用SDK，loginService需调用initForCasLoginUI进行初始化！");
            }
            // The activity comes from initBean, so the screen is launched from whatever Activity
            // was stored at SDK setup.
            Activity targetContext = initBean.getActivity();
            launchLoginActivity(targetContext);
        }

    }


    private void launchLoginActivity(Activity targetContext) {
        CasLoginActivity.launchCasLoginSdkCasLoginActivity(targetContext, false);
    }

    @Override
    public void appLogin(AppLoginBean appLoginBean) {
        // The cast needs APP_LOGIN to map to AppLoginWrapper. Auto-login and remember-me are
        // always sent as false, and acctype is sent as the country code.
        AppLoginWrapper appLoginWrapper = (AppLoginWrapper) ServerInterfaceCreator.create(InterfaceType.APP_LOGIN);
        appLoginWrapper.applyServer(new AppLoginRequestBean.Builder()
                .setDeviceId(appLoginBean.getDeviceId())
                .setCountryCode(appLoginBean.getAcctype())
                .setAutoLogin(false)
                .setRememberMe(false)
                .setPassword(appLoginBean.getPassword())
                .setUserName(appLoginBean.getUserName())
                .setRequestIdType(appLoginBean.getVerifyCodeType())
                .setVerifyCode(appLoginBean.getVerifyCode())
                .setRequestId(appLoginBean.getVerifyCode())
                .setListener(new ServerResponseListener() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: " + e);
                        if (appLoginBean.getHttpReply() != null) {
                            appLoginBean.getHttpReply().onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        Log.e(TAG, "onSuccess: login response received");
                        // handleLoginResponse runs the caller's onFinished inside this try, so an
                        // exception thrown by the caller's own callback also reaches its onError.
                        try {
                            handleLoginResponse(body, appLoginBean);
                        } catch (Exception e) {
                            if (appLoginBean.getHttpReply() != null) {
                                appLoginBean.getHttpReply().onError(e);
                            }
                        }
                    }
                })
                .build());
    }

    /**
     * 获取用户信息
     *
     * @param replyValue 回调
     */
    @Override
    public void getUserInfo(HttpReply<GetUserInfoRsBean> replyValue) {
        // The token variant sends no account; the wrapper is built directly, not through
        // ServerInterfaceCreator.
        GetUserInfoWrapper getUserInfoWrapper = new GetUserInfoWrapper();
        getUserInfoWrapper.applyServer(new GetUserInfoRequestBean.Builder()
                .type("TYPE_GET_USER_INFO_BY_TOKEN")
                .listener(new ServerResponseListener() {

                    @Override
                    public void onError(Exception e) {
                        if (replyValue != null) {
                            replyValue.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        GetUserInfoRsBean rsBean = JsonUtils.deserialize(body, GetUserInfoRsBean.class);
                        // Both user-info lookups write the phone to the same key before replying,
                        // so the most recent lookup decides what USER_INFO_PHONE holds.
                        saveUserInfo(rsBean);
                        if (replyValue != null) {
                            replyValue.onFinished(rsBean);
                        }
                    }
                }).build());
    }

    // saveUserInfo 用户信息保存
    private void saveUserInfo(GetUserInfoRsBean rsBean) {
        SharedPref.getInstance(context).putString("USER_INFO_PHONE", rsBean.getPhone());
    }

    /**
     * 根据账号获取用户信息
     *
     * @param account    登陆帐号
     * @param replyValue 回调
     */
    @Override
    public void getUserInfoByAccount(String account, HttpReply<GetUserInfoRsBean> replyValue) {
        // Same flow as getUserInfo, with the account added and the type switched to the by-account
        // lookup.
        GetUserInfoWrapper getUserInfoWrapper = new GetUserInfoWrapper();
        getUserInfoWrapper.applyServer(new GetUserInfoRequestBean.Builder()
                .type("TYPE_GET_USER_INFO_BY_ACCOUNT")
                .account(account).listener(new ServerResponseListener() {

                    @Override
                    public void onError(Exception e) {
                        if (replyValue != null) {
                            replyValue.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        GetUserInfoRsBean rsBean = JsonUtils.deserialize(body, GetUserInfoRsBean.class);
                        saveUserInfo(rsBean);
                        if (replyValue != null) {
                            replyValue.onFinished(rsBean);
                        }
                    }
                }).build());
    }


    /**
     * 修改手机号码
     *
     * @param newPhone   新手机号码
     * @param phone      原手机号码
     * @param verifyCode 验证码
     * @param replyValue 回调
     */
    @Override
    public void modifyPhone(String newPhone, String phone, String verifyCode, HttpReply<ModifyPhoneRsBean> replyValue) {
        // Every value read here defaults to "" when initLoginConfigure has never stored it, and
        // the request is then sent with empty appid, routing and token.
        String appid = SharedPref.getInstance(context).getString("appid", "");

        // 请求body
        ModifyPhoneReBean reBean = new ModifyPhoneReBean(newPhone, phone, appid, verifyCode);
        String json = JsonUtils.serialize(reBean);
        // 路由routing
        String routing = SharedPref.getInstance(context).getString("routing", "");
        String token = SharedPref.getInstance(context).getString("token", "");
        //请求体
        RequestBody body = RequestBody.create(jsonMediaType, json);
        // 拼接请求
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + LoginUrls.MODIFY_PHONE)
                .header("routing", routing)
                .header("token", token)
                .post(body)
                .build();
        // The reply is parsed straight into ModifyPhoneRsBean and passed on; nothing is stored.
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                ModifyPhoneRsBean rsBean = JsonUtils.deserialize(response, ModifyPhoneRsBean.class);
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        });
    }


    /**
     * 获取验证码或发送消息
     *
     * @param receiver   消息接收方
     * @param message    消息内容
     * @param replyValue 回调
     */
    @Override
    public void sendFengshengMessage(String receiver, String message, HttpReply<SendPhoneMessageRsBean> replyValue) {
        // Goes through the message wrapper with type "SFIM" and a receiver plus message, unlike
        // sendPhoneMessage, which uses type "PHONE" and a phone number.
        MessageServiceWrapper messageServiceWrapper = new MessageServiceWrapper();
        messageServiceWrapper.applyServer(new MessageServiceRequestBean.Builder()
                .type("SFIM")
                .receiver(receiver)
                .message(message)
                .listener(new ServerResponseListener() {
                    @Override
                    public void onError(Exception e) {
                        if (replyValue != null) {
                            replyValue.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        SendPhoneMessageRsBean rsBean = JsonUtils.deserialize(body, SendPhoneMessageRsBean.class);
                        if (replyValue != null) {
                            replyValue.onFinished(rsBean);
                        }
                    }
                }).build());
    }


    /**
     * 根据服务code和服务ticket获取用户信息
     *
     * @param service    服务code
     * @param replyValue 回调
     */
    @Override
    public void ticketValidate(String service, HttpReply<TicketValidateRsBean> replyValue) {
        // 请求service/身份标识ticket
        String st = SharedPref.getInstance(context).getString("LOGIN_ST", "");
        // Uses the ST stored by the last login reply, so calling this before any login sends an
        // empty ticket; unlike modifyPhone, no token header is added.
        TicketValidateReBean reBean = new TicketValidateReBean(st, service);
        String json = JsonUtils.serialize(reBean);
        // 路由routing
        String routing = SharedPref.getInstance(context).getString("routing", "");
        //请求体
        RequestBody body = RequestBody.create(jsonMediaType, json);
        // 拼接服务ticket请求
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + LoginUrls.TICKET_VALIDATE)
                .header("routing", routing)
                .post(body)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                TicketValidateRsBean rsBean = JsonUtils.deserialize(response, TicketValidateRsBean.class);
                // The username from the reply is stored before the reply is passed on.
                saveTicketValidate(rsBean);
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        });
    }

    // 根据服务code和服务ticket获取用户信息 的保存
    private void saveTicketValidate(TicketValidateRsBean rsBean) {
        SharedPref.getInstance(context).putString("TICKET_VALIDATE_USERNAME", rsBean.getUserName());
    }

    /**
     * 发送短信验证码
     *
     * @param phone      手机号
     * @param replyValue 回调
     */
    @Override
    public void sendPhoneMessage(String phone, HttpReply<SendPhoneMessageRsBean> replyValue) {
        // The wrapper is built directly; the reply bean is passed through without being saved.
        MessageServiceWrapper messageServiceWrapper = new MessageServiceWrapper();
        messageServiceWrapper.applyServer(new MessageServiceRequestBean.Builder()
                .type("PHONE")
                .phone(phone)
                .listener(new ServerResponseListener() {
                    @Override
                    public void onError(Exception e) {
                        if (replyValue != null) {
                            replyValue.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        SendPhoneMessageRsBean rsBean = JsonUtils.deserialize(body, SendPhoneMessageRsBean.class);
                        if (replyValue != null) {
                            replyValue.onFinished(rsBean);
                        }
                    }
                }).build());
    }

    /**
     * 短信授权码
     *
     * @param message    短信内容
     * @param replyValue 回调
     */
    @Override
    public void sendMessage(String message, HttpReply<SendMessageRsBean> replyValue) {
        // 请求body
        SendMessageReBean reBean = new SendMessageReBean(message);
        // sendMessage and validateMessage post to the same MESSAGE_SERVICE path; only the
        // ActionType header ("Send" or "Validate") tells the server which action is meant.
        String json = JsonUtils.serialize(reBean);
        // 路由routing
        String routing = SharedPref.getInstance(context).getString("routing", "");
        String token = SharedPref.getInstance(context).getString("token", "");
        //请求体
        RequestBody body = RequestBody.create(jsonMediaType, json);
        // 拼接请求
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + LoginUrls.MESSAGE_SERVICE)
                .header("routing", routing)
                .header("token", token)
                .header("ActionType", "Send")
                .post(body)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                SendMessageRsBean rsBean = JsonUtils.deserialize(response, SendMessageRsBean.class);
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        });
    }


    /**
     * Stores the service ticket under its own key, so it never overwrites the LOGIN_ST that
     * ticketValidate reads.
     */
    private void saveServiceTicket(GrantServiceTicketRsBean rsBean) {
        SharedPref.getInstance(context).putLong("TICKET_EXPIRE", rsBean.getExpireTime());
        SharedPref.getInstance(context).putString("GRANT_SERVICE_TICKET", rsBean.getSt());
    }

    /**
     * 验证短信验证码
     *
     * @param phone      手机号
     * @param code       短信验证码
     * @param replyValue 回调
     */
    @Override
    public void validateMessage(String phone, String code, HttpReply<MessageValidateRsBean> replyValue) {
        // Needs appid, routing and token from the config step; the code and phone travel in the
        // body, and ActionType "Validate" selects the check.
        String appid = SharedPref.getInstance(context).getString("appid", "");

        // 请求body
        MessageValidateReBean reBean = new MessageValidateReBean(phone, appid, code);
        String json = JsonUtils.serialize(reBean);
        // 路由routing
        String routing = SharedPref.getInstance(context).getString("routing", "");
        String token = SharedPref.getInstance(context).getString("token", "");
        //请求体
        RequestBody body = RequestBody.create(jsonMediaType, json);
        // 拼接请求
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + LoginUrls.MESSAGE_SERVICE)
                .header("routing", routing)
                .header("token", token)
                .header("ActionType", "Validate")
                .post(body)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                MessageValidateRsBean rsBean = JsonUtils.deserialize(response, MessageValidateRsBean.class);
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        });
    }

    /**
     * 获取服务ticket
     *
     * @param service    服务code
     * @param appId      业务Appid
     * @param replyValue 回调
     */
    @Override
    public void grantServiceTicket(String service, String appId, HttpReply<GrantServiceTicketRsBean> replyValue) {
        // 请求tgt
        String tgt = SharedPref.getInstance(context).getString("LOGIN_TGT", "");
        // 请求service/身份标识ticket
        GrantServiceTicketReBean reBean = new GrantServiceTicketReBean(tgt, service, appId);
        // Sends the TGT stored at login together with the caller's appId argument, not the stored
        // appid.
        String json = JsonUtils.serialize(reBean);
        // 路由routing
        String routing = SharedPref.getInstance(context).getString("routing", "");
        //请求体
        RequestBody body = RequestBody.create(jsonMediaType, json);
        // 拼接服务ticket请求
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + LoginUrls.GRANT_SERVICE_TICKET)
                .header("routing", routing)
                .post(body)
                .build();
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e(TAG, e.getMessage() + ": with " + request.url().toString());
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                GrantServiceTicketRsBean rsBean = JsonUtils.deserialize(response, GrantServiceTicketRsBean.class);
                // Expiry and ticket are saved before onFinished, so the callback can already read
                // GRANT_SERVICE_TICKET.
                saveServiceTicket(rsBean);
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        });
    }

    @Override
    public void tooManyWrongPwdSendPhoneMessage(WrongPwdSendMessageBean wrongPwdSendMessageBean) {
        // Account and device come from the caller's bean, appid from the stored config, and the
        // type is fixed to "sms".
        WrongPwdSendMessageRequestBean wrongPwdSendMessageRequestBean = new WrongPwdSendMessageRequestBean.Builder()
                .builderAccount(wrongPwdSendMessageBean.getAccount())
                .builderAppId(SharedPref.getInstance(context).getString("appid", ""))
                .builderDevice(wrongPwdSendMessageBean.getDevice())
                .builderType("sms")
                .builderResponseListener(new ServerResponseListener() {
                    @Override
                    public void onError(Exception e) {
                        HttpReply<PhoneMessageVerifyRsBean> httpReply = wrongPwdSendMessageBean.getListener();
                        if (httpReply != null) {
                            httpReply.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        // The listener is read from the bean when the reply arrives, so a listener
                        // set after the call but before the answer still receives it.
                        HttpReply<PhoneMessageVerifyRsBean> httpReply = wrongPwdSendMessageBean.getListener();
                        try {
                            PhoneMessageVerifyRsBean phoneMessageVerifyRsBean = JsonUtils.deserialize(body, PhoneMessageVerifyRsBean.class);
                            if (httpReply != null) {
                                httpReply.onFinished(phoneMessageVerifyRsBean);
                            }
                        } catch (Exception e) {
                            if (httpReply != null) {
                                httpReply.onError(e);
                            }
                        }
                    }
                }).build();
        // The cast needs WRONG_PWD_SEND_MESSAGE to map to WrongPwdSendMessageWrapper.
        WrongPwdSendMessageWrapper wrongPwdSendMessageWrapper = (WrongPwdSendMessageWrapper) ServerInterfaceCreator.create(InterfaceType.WRONG_PWD_SEND_MESSAGE);
        wrongPwdSendMessageWrapper.applyServer(wrongPwdSendMessageRequestBean);
    }

    /**
     * The verifier is the code challenge that the SIM or SMS login stored on success; both logins
     * keep it under one key, so isSimCardLogin selects nothing further.
     */
    @Override
    public void chooseAccountLogin(String accountId, String deviceId, boolean rememberAccount, boolean isSimCardLogin,
                                   HttpReply<AppLoginRsBean> replyValue) {
        // An empty string is sent when no earlier login stored a challenge.
        String verifier = SharedPref.getInstance(context).getString("com.sf.express.cas.login.4A.code_challenge", "");
        ChooseAccountLoginWrapper wrapper = new ChooseAccountLoginWrapper();
        wrapper.applyServer(new ChooseAccountLoginRequestBean(accountId, verifier, deviceId, new ServerResponseListener() {
            @Override
            public void onError(Exception e) {
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onSuccess(String body) {
                AppLoginRsBean rsBean = JsonUtils.deserialize(body, AppLoginRsBean.class);
                // Saves the same LOGIN_* keys as appLogin, so later ticket calls use this
                // account's ST and TGT.
                saveLoginInfo(rsBean);
                // The account id is written only when rememberAccount is true; otherwise any
                // earlier remembered id is left in place.
                if (rememberAccount) {
                    SharedPref.getInstance(context).putString(DEFAULT_ACCOUNT_KEY, accountId);
                }
                if (replyValue != null) {
                    replyValue.onFinished(rsBean);
                }
            }
        }));
    }

    /** 记住的默认账号 */
    public static final String DEFAULT_ACCOUNT_KEY = "com.sf.express.cas.login.4A.default.account.id";

    @Override
    public CasLoginSdkInitBean getCasLoginSdkInitBean() {
        return initBean;
    }

    /**
     * Nothing in this class assigns these three fields; the getters below return whatever has been
     * set on them, null by default.
     */
    public GatewayTokenExpiredListener forgetPwdListener;
    public GatewayTokenExpiredListener settingsListener;
    public String language;

    /**
     * PRODUCT asks the production CAS host, the other environments the test host.
     */
    @Override
    public void queryAccountInfo(HttpEnv env, String gateWayToken, HttpReply<AccountUserInfo> replyValue) {
        // Uses the built-in default hosts rather than HOST_URL, so a host passed to init does not
        // change where this goes; the body is an empty JSON object and the token header carries
        // the caller's token.
        String host = env == HttpEnv.PRODUCT ? LoginUrls.HOST_URL_DEFAULT_PRODUCT : LoginUrls.HOST_URL_DEFAULT;
        Request request = new Request.Builder()
                .url(host + "/app/queryAccountInfo")
                .header("token", gateWayToken)
                .post(RequestBody.create(jsonMediaType, "{}"))
                .build();
        gatewayCall(request, AccountUserInfo.class, replyValue);
    }

    @Override
    public void changeAccountLogin(String gateWayToken, String accountId, String deviceId, HttpReply<SwitchAccountLoginBean> replyValue) {
        // Unlike queryAccountInfo, this targets HOST_URL, which a non-empty host given to init
        // replaces.
        GWChangeAccountLoginBean reBean = new GWChangeAccountLoginBean();
        reBean.setTargetAccountId(accountId);
        reBean.setDevice(deviceId);
        Request request = new Request.Builder()
                .url(LoginUrls.HOST_URL + "/app/changeAccountLogin")
                .header("token", gateWayToken)
                .post(RequestBody.create(jsonMediaType, JsonUtils.serialize(reBean)))
                .build();
        gatewayCall(request, SwitchAccountLoginBean.class, replyValue);
    }

    /**
     * Shared by the gateway calls: it parses the reply into the given class and saves nothing.
     * With a null reply the response is dropped unparsed, and a parse exception is not caught
     * here.
     */
    private <T> void gatewayCall(Request request, Class<T> type, HttpReply<T> replyValue) {
        OkHttpTask.getInstance(context).getAsynHttp(request, new ResultCallBack() {
            @Override
            public void onError(Request request, Exception e) {
                if (replyValue != null) {
                    replyValue.onError(e);
                }
            }

            @Override
            public void onResponse(String response) {
                if (replyValue != null) {
                    replyValue.onFinished(JsonUtils.deserialize(response, type));
                }
            }
        });
    }

    @Override
    public String getDefaultAccountId(Context context) {
        // Uses the context passed in, not the field, so it works even before init has run.
        return SharedPref.getInstance(context).getString(DEFAULT_ACCOUNT_KEY, "");
    }

    @Override
    public void clearDefaultAccount() {
        // Clearing writes an empty string rather than removing the key, and getDefaultAccountId
        // then returns "", the same as when nothing was ever remembered.
        SharedPref.getInstance(context).putString(DEFAULT_ACCOUNT_KEY, "");
    }

    @Override
    public GatewayTokenExpiredListener getForgetPwdListener() {
        return forgetPwdListener;
    }

    @Override
    public GatewayTokenExpiredListener getListener() {
        return settingsListener;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    /**
     * The page's own listener takes the FengSheng results when it handles them too.
     */
    @Override
    public CasLoginByFSUIListener getCasLoginByFSUIListener() {
        // Returns null both when no listener was given and when the given one does not implement
        // the narrower type.
        return uiListener instanceof CasLoginByFSUIListener ? (CasLoginByFSUIListener) uiListener : null;
    }

    /**
     * The FengSheng app answers with an intent whose extras hold a BaseResp bundle; the handler
     * gets it as a response. An intent without extras is no answer.
     */
    @Override
    public IFSProtocolApi getIFSProtocolApi(Context context) {
        // Returns without calling the handler when the intent or its extras are absent, so a reply
        // with no extras is ignored.
        return (intent, handler) -> {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // checkArgs always returns true, so any bundle is accepted; the fields come only from
            // fromBundle below.
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }

                @Override
                public boolean checkArgs() {
                    return true;
                }
            };
            resp.fromBundle(intent.getExtras());
            // The handler gets the response on the same call, synchronously with the intent being
            // handled.
            handler.onResp(resp);
        };
    }

    @Override
    public void fsLoginGetTicket(String service, String casServiceUrl, HttpReply<FengshengLoginRsBean> replyValue) {
        // The host comes from the caller's casServiceUrl, not LoginUrls, and service is appended
        // to the query string exactly as given.
        Request request = new Request.Builder()
                .url(casServiceUrl + "/app/fsLoginGetTicket?service=" + service)
                .post(RequestBody.create(jsonMediaType, "{}"))
                .build();
        gatewayCall(request, FengshengLoginRsBean.class, replyValue);
    }
}
