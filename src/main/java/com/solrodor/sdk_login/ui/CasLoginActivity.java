/*
 * Runs the SDK's full-flow username and password login screen. On creation it reads the SDK init
 * bean, plus a UI bean and UI listener from LoginService, and throws if any of them is missing. It
 * then wires the views and applies the configured length limits, icon and name. A login attempt
 * first fetches the login configuration, then builds an AppLoginBean carrying the credentials,
 * verify-dialog callbacks and a reply, and sends it through appLogin. Each outcome goes to the
 * host's CasLoginUIListener. Two fields are shared across the asynchronous callbacks and later
 * calls: captchaFlag, set by the verify callbacks and read when the maximum verify-code error
 * count is reached, and loginLoadingDialog, which login creates and loadingDialogDismiss hides.
 */
package com.solrodor.sdk_login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.re.AppLoginBean;
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean;
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.constant.LoginResTypeEnum;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.impl.CasLoginSdk;
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean;
import com.solrodor.sdk_login.service.impl.CasLoginSdkUIBean;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener;
import com.solrodor.sdk_login.service.serverinterface.applogin.VerifyDialogListener;
import com.solrodor.sdk_login.ui.utils.MyInputFilter;
import com.solrodor.sdk_login.ui.utils.StatusBarUtil;
import com.solrodor.sdk_login.ui.view.FontTextView;
import com.solrodor.sdk_login.ui.view.LoadingDialog;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

/**
 * Needs LoginService set up for the UI flow before launch, because initService rejects a missing
 * UI bean or listener by throwing.
 */
public class CasLoginActivity extends AppCompatActivity {

    public static final String TAG = "CasLoginActivity";
    public ImageView app_icon;
    public ImageView password_eye;
    public FontTextView logo_text;
    public EditText username_edit;
    public EditText password_edit;
    /**
     * False means the password is masked and the eye shows eye_off, matching the state initView
     * sets up; each eye tap flips it.
     */
    public boolean passwordIsShow = false;
    /**
     * Taken from the CasLoginSdk singleton in onCreate; a null value makes checkInitData throw.
     */
    public CasLoginSdkInitBean casLoginSdkInitBean;
    public LoginService loginService;
    /**
     * Holds the UI settings read by init and login; initService guarantees it is non-null once
     * onCreate finishes.
     */
    public CasLoginSdkUIBean casLoginSdkUIBean;
    public CasLoginUIListener casLoginUIListener;
    /**
     * Rebuilt on every attempt whose configure step succeeds, so it carries only the latest
     * credentials and callbacks.
     */
    public AppLoginBean appLoginBean;

    /**
     * 登录时是否是滑块校验
     */
    public boolean captchaFlag = true;
    /**
     * Only onNewIntent assigns this; onCreate never reads the extra from the launching intent.
     */
    public boolean loginAuto;

    /**
     * sdk 默认绑定设备时的提示弹框
     */
    public AppCompatDialog dialog;
    /**
     * Created in login only when the host does not supply its own loading view; hidden by
     * loadingDialogDismiss and released in onDestroy.
     */
    public LoadingDialog loginLoadingDialog;

    /**
     * Puts loginAuto in the intent as an extra; it only takes effect through onNewIntent when an
     * existing instance receives the intent.
     */
    public static void launchCasLoginSdkCasLoginActivity(Activity context, boolean loginAuto) {
        Intent intent = new Intent(context, CasLoginActivity.class);
        intent.putExtra("loginAuto", loginAuto);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.cas_login_layout);

        casLoginSdkInitBean = CasLoginSdk.getInstance().getCasLoginSdkInitBean();
        // initService must run before init, because init reads casLoginSdkUIBean and
        // casLoginUIListener; initView must also come before init, which sets filters and images
        // on the views it finds.
        initService();
        checkInitData();
        initView();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps dialogs from outliving the activity window; the fields are cleared
        // afterwards so nothing holds the dismissed dialogs.
        if (loginLoadingDialog != null) {
            loginLoadingDialog.dismiss();
            loginLoadingDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // With a null intent, loginAuto keeps its previous value.
            loginAuto = intent.getBooleanExtra("loginAuto", false);
        }
        Log.e(TAG, "onNewIntent: ======>loginAuto: " + loginAuto);
        // An automatic login runs the same path as a button tap, with an empty verify code and
        // type.
        if (loginAuto) {
            login("", "");
        }
    }

    /**
     * 初始化数据
     */
    private void init() {
        int loginIcon = casLoginSdkUIBean.getLoginIcon();
        String loginName = casLoginSdkUIBean.getLoginName();
        // A length of 0 means unset and falls back to 20. For example, 0 gives 20 and 32 gives 32.
        int userNameMaxLength = casLoginSdkUIBean.getUserNameMaxLength() == 0 ? 20 : casLoginSdkUIBean.getUserNameMaxLength();
        int passwordMaxLength = casLoginSdkUIBean.getPasswordMaxLength() == 0 ? 20 : casLoginSdkUIBean.getPasswordMaxLength();

        // setFilters replaces the field's whole filter array, so this MyInputFilter is the only
        // filter left on the field.
        username_edit.setFilters(new InputFilter[]{new MyInputFilter("USERNAME", userNameMaxLength, casLoginUIListener)});
        password_edit.setFilters(new InputFilter[]{new MyInputFilter("PASSWORD", passwordMaxLength, casLoginUIListener)});

        // A resource id of 0 means no custom icon, and the layout's own image stays.
        if (loginIcon != 0) {
            app_icon.setImageDrawable(getResources().getDrawable(loginIcon));
        }
        // A null or empty name leaves the layout's text in place.
        if (!TextUtils.isEmpty(loginName)) {
            logo_text.setText(loginName);
        }
    }

    /**
     * 校验初始化时传入的数据
     */
    private void checkInitData() {
        if (casLoginSdkInitBean == null) {
            throw new IllegalStateException("casLoginSdkInitBean为null！请检查SDK初始化时是否传入CasLoginSdkInitBean！");
        }
    }

    /**
     * 初始化service
     */
    private void initService() {
        // The UI bean and listener must have been stored in this service beforehand; both checks
        // below throw, so later code can use them without further checks.
        loginService = LoginClient.getService(LoginService.class);
        casLoginSdkUIBean = loginService.getCasLoginSdkUIBean();
        casLoginUIListener = loginService.getCasLoginUIListener();
        if (casLoginSdkUIBean == null) {
            throw new IllegalStateException("casLoginSdkUIBean为null！SDK使用模式为全流程模式时，service初始化需使用initForCasLoginUI方法，请检查！");
        }
        if (casLoginUIListener == null) {
            throw new IllegalStateException("casLoginUIListener为null！SDK使用模式为全流程模式时，service初始化需使用initForCasLoginUI方法，请检查！");
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        app_icon = findViewById(R.id.app_icon);
        password_eye = findViewById(R.id.password_eye);
        // Starts with the closed-eye drawable because passwordIsShow starts false and the field
        // starts masked.
        password_eye.setBackground(ContextCompat.getDrawable(this, R.drawable.eye_off));
        Button login_btn = findViewById(R.id.login_btn);
        logo_text = findViewById(R.id.logo_text);
        username_edit = findViewById(R.id.username_edit);
        password_edit = findViewById(R.id.password_edit);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh attempt with no verify code; the click is also reported to the
                // tracking manager.
                login("", "");
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

        password_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the plain text, and
                // PasswordTransformationMethod masks it again.
                passwordIsShow = !passwordIsShow;
                if (passwordIsShow) {
                    password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    password_eye.setBackground(ContextCompat.getDrawable(CasLoginActivity.this, R.drawable.eye_on));
                } else {
                    password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    password_eye.setBackground(ContextCompat.getDrawable(CasLoginActivity.this, R.drawable.eye_off));
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
    }

    /**
     * 登录
     *
     * @param defaultVerifyCode     默认一开始(点击登录按钮时)传入的 验证码
     * @param defaultVerifyCodeType 默认一开始(点击登录按钮时)传入的 验证码类型
     */
    private void login(String defaultVerifyCode, String defaultVerifyCodeType) {

        // Captured once per attempt, so every later callback of this attempt hides the same kind
        // of loading view it showed.
        final boolean customLoginLoadingView = casLoginSdkUIBean.isCustomLoginLoadingView();
        if (casLoginUIListener != null) {
            casLoginUIListener.onLoginStart(this);
        }

        // 显示登录中dialog
        if (!customLoginLoadingView) {
            // A new dialog is made each attempt, and the field points at it so
            // loadingDialogDismiss and onDestroy can reach it.
            loginLoadingDialog = new LoadingDialog(this, false);
            loginLoadingDialog.show();
            loginLoadingDialog.setMsg(getString(R.string.login_loading));
            if (casLoginUIListener != null) {
                casLoginUIListener.onDefaultLoginLoadingDialogShow(loginLoadingDialog);
            }
        } else {
            if (casLoginUIListener != null) {
                casLoginUIListener.onLoginLoadingNeedShow(this);
            }
        }

        // Copied into finals so the anonymous callbacks below can use them once the network
        // replies arrive.
        final String deviceId = casLoginSdkUIBean.getDeviceId();
        final String service = casLoginSdkUIBean.getService();
        final String accType = casLoginSdkUIBean.getAccType();
        final int captchaDialogTheme = casLoginSdkUIBean.getCaptchaDialogTheme();
        final boolean customBindDeviceActivity = casLoginSdkUIBean.isCustomBindDeviceActivity();
        final boolean customVerifyDialog = casLoginSdkUIBean.isCustomVerifyDialog();

        // The loading view is hidden before throwing so it does not stay on screen; an empty
        // deviceId or accType is treated as a setup error, not a login failure.
        if (TextUtils.isEmpty(deviceId)) {
            loadingDialogDismiss(customLoginLoadingView);
            throw new IllegalArgumentException("deviceId为null！请在service调用initForCasLoginUI初始化时传入正确的CasLoginSdkUIBean！");
        }
        if (TextUtils.isEmpty(accType)) {
            loadingDialogDismiss(customLoginLoadingView);
            throw new IllegalArgumentException("accType为null！请在service调用initForCasLoginUI初始化时传入正确的CasLoginSdkUIBean！");
        }

        final String username = username_edit.getText().toString();
        final String password = password_edit.getText().toString();

        // Empty fields end the attempt with a REQUIRE_USERNAME_PASSWORD status and no network
        // request is made.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            if (casLoginUIListener != null) {
                AppLoginRsBean appLoginRsBean = new AppLoginRsBean();
                appLoginRsBean.setStatus(LoginResTypeEnum.REQUIRE_USERNAME_PASSWORD.getName());
                casLoginUIListener.onLoginFinishedError(appLoginRsBean);
            }
            loadingDialogDismiss(customLoginLoadingView);
            return;
        }

        String serviceId = casLoginSdkUIBean.getServiceId();
        // Login runs in two steps: this configure request, then appLogin, which starts only from
        // the SUCCESS branch of this reply.
        loginService.initLoginConfigure(serviceId, new HttpReply<AppGetConfigureRsBean>() {

            @Override
            public void onFinished(AppGetConfigureRsBean bean) {
                Log.e(TAG, "initLoginConfigure onFinished: ==========>" + Thread.currentThread().getName());
                // A null response is reported as a synthetic NO_RESPONSE status, and the loading
                // view is hidden.
                if (bean == null) {
                    if (casLoginUIListener != null) {
                        AppGetConfigureRsBean noResponseBean = new AppGetConfigureRsBean();
                        noResponseBean.setStatus("NO_RESPONSE");
                        casLoginUIListener.onGetConfigFinishedError(noResponseBean);
                    }
                    loadingDialogDismiss(customLoginLoadingView);
                    return;
                }
                // Only a SUCCESS status goes on to the login request; any other status goes to
                // onGetConfigFinishedError.
                if (TextUtils.equals(bean.getStatus(), LoginResTypeEnum.SUCCESS.getName())) {
                    if (casLoginUIListener != null) {
                        casLoginUIListener.onGetConfigSuccess(bean);
                    }
                    // The verify code and type are whatever login received: empty strings for a
                    // button tap or auto login, or the host's values through loginForCustom.
                    appLoginBean = new AppLoginBean.Builder()
                            .builderPassword(password)
                            .builderUserName(username)
                            .builderAcctype(accType)
                            .builderDeviceId(deviceId)
                            .builderVerifyCodeType(defaultVerifyCodeType)
                            .builderCustomVerifyDialog(customVerifyDialog)
                            .builderService(service)
                            .builderDialogTheme(captchaDialogTheme)
                            .builderVerifyCode(defaultVerifyCode)
                            .builderVerifyDialogListener(new VerifyDialogListener() {

                                // The SDK default verify dialog events get no handling here.
                                @Override
                                public void sdkDefaultVerifyDialogShow() {

                                }

                                @Override
                                public void sdkDefaultVerifyDialogClosed() {

                                }

                                @Override
                                public void sdkDefaultCaptchaSlideError() {

                                }

                                @Override
                                public void needRefreshVerifyDialog(boolean captchaFlag, AppLoginRsBean appLoginRsBean) {
                                    // The flag is stored before the customVerifyDialog check, so
                                    // it is kept even when the SDK default dialog is used; the
                                    // max-error branch later reads it.
                                    CasLoginActivity.this.captchaFlag = captchaFlag;

                                    // With the SDK default dialog in use, nothing more is needed
                                    // here.
                                    if (!customVerifyDialog)
                                        return;
                                    // The loading view is hidden before the host is asked to
                                    // refresh its own verify dialog.
                                    loadingDialogDismiss(customLoginLoadingView);
                                    if (casLoginUIListener != null) {
                                        casLoginUIListener.needRefreshVerifyDialog(CasLoginActivity.this, username, captchaFlag);
                                    }
                                }

                                @Override
                                public void needHideVerifyDialog(AppLoginRsBean appLoginRsBean) {
                                    // Only a host-supplied verify dialog is told to hide; the
                                    // loading view is cleared first.
                                    if (!customVerifyDialog)
                                        return;
                                    loadingDialogDismiss(customLoginLoadingView);
                                    if (casLoginUIListener != null) {
                                        casLoginUIListener.needHideVerifyDialog(CasLoginActivity.this, username);
                                    }
                                }

                                @Override
                                public void needVerifyDialog(boolean captchaFlag, AppLoginRsBean appLoginRsBean) {
                                    // Records whether the coming verification is a slider (true)
                                    // or not, and the maximum-error path reuses this value.
                                    CasLoginActivity.this.captchaFlag = captchaFlag;
                                    if (!customVerifyDialog)
                                        return;
                                    loadingDialogDismiss(customLoginLoadingView);
                                    if (casLoginUIListener != null) {
                                        casLoginUIListener.needVerifyDialog(CasLoginActivity.this, username, captchaFlag);
                                    }
                                }
                            })
                            .builderHttpReply(new HttpReply<AppLoginRsBean>() {

                                @Override
                                public void onFinished(final AppLoginRsBean bean) {
                                    Log.e(TAG, "appLogin onFinished:============>" + Thread.currentThread().getName());
                                    loadingDialogDismiss(customLoginLoadingView);
                                    // A null login response becomes a NO_RESPONSE status, and it
                                    // is reported only if a listener exists.
                                    if (bean == null) {
                                        AppLoginRsBean appLoginRsBean = new AppLoginRsBean();
                                        appLoginRsBean.setStatus("NO_RESPONSE");
                                        if (casLoginUIListener == null) {
                                            return;
                                        }
                                        casLoginUIListener.onLoginFinishedError(appLoginRsBean);

                                        return;
                                    }
                                    if (TextUtils.equals(bean.getStatus(), LoginResTypeEnum.SUCCESS.getName())) {
                                        if (casLoginUIListener != null) {
                                            casLoginUIListener.onLoginSuccess(bean);
                                        }
                                    } else if (TextUtils.equals(bean.getStatus(), LoginResTypeEnum.DEVICE_ERROR.getName())) {
                                        if (casLoginUIListener != null) {
                                            casLoginUIListener.onLoginFinishedError(bean);
                                        }
                                        if (customBindDeviceActivity) {
                                            if (casLoginUIListener != null) {
                                                casLoginUIListener.needBindDevice(CasLoginActivity.this);
                                            }
                                        } else {
                                            showBindDeviceDialog();
                                        }
                                    } else if (TextUtils.equals(bean.getStatus(), LoginResTypeEnum.CUSTOM_VERIFY_CODE_MAX_ERROR_COUNT.getName())) {
                                        if (casLoginUIListener != null) {
                                            if (captchaFlag) {// 拿上次校验的信息
                                                casLoginUIListener.needVerifyDialog(CasLoginActivity.this, username, true);
                                            } else {
                                                casLoginUIListener.needVerifyDialog(CasLoginActivity.this, username, false);
                                            }
                                        }
                                    } else {
                                        if (casLoginUIListener != null) {
                                            casLoginUIListener.onLoginFinishedError(bean);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // The exception's localized message is put in the status
                                    // field, so the listener gets it in the same shape as a server
                                    // status.
                                    Log.e(TAG, "appLogin onError:============>" + e.getMessage());
                                    loadingDialogDismiss(customLoginLoadingView);
                                    if (casLoginUIListener != null) {
                                        AppLoginRsBean bean = new AppLoginRsBean();
                                        bean.setStatus(e.getLocalizedMessage());
                                        casLoginUIListener.onLoginFinishedError(bean);
                                    }
                                }
                            })
                            .build();

                    // Sends the login request; its result comes back through the HttpReply set on
                    // the bean above.
                    loginService.appLogin(appLoginBean);
                } else {
                    // A configure response that is not SUCCESS is passed on unchanged, and the
                    // attempt ends without a login request.
                    if (casLoginUIListener != null) {
                        casLoginUIListener.onGetConfigFinishedError(bean);
                    }
                    loadingDialogDismiss(customLoginLoadingView);
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed configure request ends the attempt, and the exception message is passed
                // as the status.
                Log.e(TAG, "initLoginConfigure onError: ==========>" + e.getMessage());
                loadingDialogDismiss(customLoginLoadingView);
                if (casLoginUIListener != null) {
                    AppGetConfigureRsBean bean = new AppGetConfigureRsBean();
                    bean.setStatus(e.getLocalizedMessage());
                    casLoginUIListener.onGetConfigFinishedError(bean);
                }
            }
        });
    }

    /**
     * 使用自定义校验弹框时，传入验证码和验证码类型（slide/sms）进行手动登录
     */
    public void loginForCustom(String verifyCode, String verifyCodeType) {
        // Only "slide" or "sms" is accepted; any other value, null included, throws before any
        // request is made. A valid call runs the whole login again, re-reading both fields and
        // fetching the configuration first.
        if (!TextUtils.equals(verifyCodeType, "slide") && !TextUtils.equals(verifyCodeType, "sms")) {
            throw new IllegalArgumentException("请传入正确的verifyCodeType！");
        }
        login(verifyCode, verifyCodeType);
    }

    /**
     * 默认绑定设备弹框
     */
    final void showBindDeviceDialog() {
        // A theme of 0 means unset and uses NormalDialogStyle; any other value is used as the
        // dialog's theme resource.
        int bindDeviceDialogTheme = casLoginSdkUIBean.getBindDeviceDialogTheme();
        if (bindDeviceDialogTheme == 0) {
            dialog = new AppCompatDialog(CasLoginActivity.this, R.style.NormalDialogStyle);
        } else {
            dialog = new AppCompatDialog(CasLoginActivity.this, bindDeviceDialogTheme);
        }
        View vieW = getDialogView();
        Button cancel_btn = vieW.findViewById(R.id.cancel_btn);
        Button ok_btn = vieW.findViewById(R.id.ok_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no binding starts.
                if (dialog != null) {
                    dialog.dismiss();
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bind-device screen first, then closes the prompt.
                BindDeviceActivity.startBindDeviceActivity(CasLoginActivity.this);
                if (dialog != null) {
                    dialog.dismiss();
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

        // The dialog window is centred on screen before the content is set and the dialog is
        // shown.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(vieW);
        // Touches outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private View getDialogView() {
        // Inflated with a null parent, so layout parameters on the root of bind_device_dialog are
        // ignored.
        return LayoutInflater.from(this).inflate(R.layout.bind_device_dialog, null);
    }

    /**
     * Handles both kinds of loading view. The default dialog is dismissed whenever the field is
     * set; the field is not cleared here, so a later call dismisses it again and notifies the
     * listener again.
     */
    final void loadingDialogDismiss(boolean customLoginLoadingView) {
        if (loginLoadingDialog != null) {
            loginLoadingDialog.dismiss();
            if (casLoginUIListener != null) {
                casLoginUIListener.onDefaultLoginLoadingDialogDismiss(loginLoadingDialog);
            }
        }
        // For a host-supplied loading view, the host is asked to hide it; nothing else is
        // dismissed in that case.
        if (customLoginLoadingView) {
            if (casLoginUIListener != null) {
                casLoginUIListener.onLoginLoadingNeedHide(this);
            }
        }
    }
}
