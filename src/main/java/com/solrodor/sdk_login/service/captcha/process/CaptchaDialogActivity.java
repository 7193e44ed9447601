/*
 * Shows a login verification dialog that offers either a slider captcha in a WebView or an SMS
 * code sent to the account's phone, and reports results through in-app broadcasts rather than
 * return values. onCreate runs initView, which finds the views and registers CaptchaReceiver, and
 * then initData, which reads the CaptchaConfig from the intent, picks the visible panel, wires the
 * listeners, loads the captcha page and announces that the dialog is shown. The page calls
 * setParams or setErrorMsg through the JavaScript bridge, while the check button and the close
 * areas send their own actions. CaptchaReceiver handles the four ACTION_ broadcasts, which refresh
 * the page, clear the code field, hide the loading dialog or finish the activity.
 */
package com.solrodor.sdk_login.service.captcha.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean;
import com.solrodor.sdk_login.bean.rs.PhoneMessageVerifyRsBean;
import com.solrodor.sdk_login.constant.GetUserInfoResTypeEnum;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.captcha.CaptchaConfig;
import com.solrodor.sdk_login.service.captcha.DialogType;
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageBean;
import com.solrodor.sdk_login.ui.utils.MyInputFilter;
import com.solrodor.sdk_login.ui.utils.PeterTimeCountRefresh;
import com.solrodor.sdk_login.ui.view.LoadingDialog;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

/**
 * 验证码弹窗
 *
 */
public class CaptchaDialogActivity extends AppCompatActivity {
    private final static String TAG = "CaptchaDialogActivity";

    /**
     * Fetched in initData; used for the phone lookup in getUserInfo and for the device-specific
     * init bean.
     */
    private LoginService loginService;//登录服务
    private WebView webView;
    private ImageView circleImg;//小圆圈

    private RelativeLayout captcha_view;//验证码页面
    private LinearLayout close_part;//验证码关闭区域
    private LinearLayout refresh_part;//验证码刷新区域
    private RelativeLayout phone_message_view;//手机验证码页面

    private LinearLayout message_close_part;//短信验证码关闭区域
    private Button verify_code_sent_btn;//短信验证码发送按钮
    private TextView hint_text;//手机验证码文字
    /**
     * Non-null only while a 60-second resend countdown runs; startCount ignores taps while it is
     * set, and the finish callback clears it.
     */
    private PeterTimeCountRefresh<Button> timer;
    /**
     * Filled by getUserInfo on a successful lookup and later formatted into the hint text by
     * startCount.
     */
    private String phone;
    private Button btn_check;//校验按钮
    private EditText verify_code_input;//验证码输入框

    private TextView change_message_btn;//切换到短信验证码
    private TextView change_captcha_btn;//切换到图片验证码

    private Animation animation;//动画
    private LoadingDialog loginLoadingDialog;

    private CaptchaConfig captchaConfig;
    /**
     * True while the image captcha panel is visible; startCount refuses to send an SMS while it is
     * true, so the send button only acts on the phone panel.
     */
    private boolean isCaptchaViewShow = true;//是否记录CaptchaView的显示

    /**
     * When initData finds this null, it skips all view setup, listener wiring and the show-dialog
     * broadcast; its getUserOlderApi flag picks which captcha asset page loads.
     */
    private CasLoginSdkInitBean loginSdkInitBean;//是否返回使用老api标志

    /**
     * Kept so onNewIntent's second initView call does not register a second receiver, and so
     * onDestroy can unregister it.
     */
    private CaptchaReceiver mReceiver;

    /**
     * These four actions are the only ones CaptchaReceiver's filter accepts; senders in the app
     * broadcast them to drive this dialog from outside.
     */
    public static final String ACTION_REFRESHCAPTCHAVIEW = "com.solrodor.logindemo.refreshcaptchaview.action";//刷新验证码Action

    public static final String ACTION_HIDE_CAPTCHA = "com.solrodor.logindemo.hidecaptcha.action";//隐藏验证码弹窗

    public static final String ACTION_HIDE_LOADING = "com.solrodor.logindemo.hideloading.action";//隐藏loading对话框

    public static final String ACTION_REFRESHMSGVIEW = "com.solrodor.logindemo.refreshmessageview.action";//刷新手机验证码

    /**
     * Dispatches on the action string; an unknown or null action is ignored. It runs on the main
     * thread, so it can touch views directly.
     */
    public final class CaptchaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.e(TAG, "onReceive: ==============>action: " + action);
                if (action != null) {
                    if (action.equals(ACTION_REFRESHCAPTCHAVIEW)) {
                        if (webView != null) {
                            // Runs the page's own refresh() script function, which reloads the
                            // slider without reloading the HTML asset.
                            webView.loadUrl("javascript:refresh();");
                        }
                    } else if (action.equals(ACTION_HIDE_CAPTCHA)) {
                        Log.e(TAG, "onReceive: ==============>ACTION_HIDE_CAPTCHA finish activity");
                        // The loading dialog is dismissed before finish so it does not stay
                        // attached to a finishing activity.
                        hideLoading();
                        CaptchaDialogActivity.this.finish();
                    } else if (action.equals(ACTION_REFRESHMSGVIEW)) {
                        if (verify_code_input != null) {
                            // Clearing the text fires the watcher set in initData, which also
                            // greys out and disables the check button.
                            verify_code_input.setText("");
                        }
                    } else if (action.equals(ACTION_HIDE_LOADING)) {
                        hideLoading();
                    }
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // These two constants only label the log output; the branch itself compares against the
        // Configuration constants.
        final int LANDSCAPE = 2;
        final int PORTRAIT = 1;


        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("LANDSCAPE = ", String.valueOf(LANDSCAPE));

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("LANDSCAPE = ", String.valueOf(PORTRAIT));

        }


    }

    /**
     * 改变Dialog的大小
     *
     */
    private void changeDialogSize() {

        //获取屏幕的宽、高
        DisplayMetrics dm = new DisplayMetrics();
        // The pixel width and height read here only go to the log; no view or window size is set
        // from them.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.e(TAG, "changeDialogSize: width = " + width + ", height = " + height);
    }

    /**获取用户手机信息，封装手机号码
     *
     */
    private void getUserInfo(final Button sentButton,final TextView textView) {

        // Asynchronous: the callback updates the hint text and the send button after the request
        // completes, not before this method returns.
        loginService.getUserInfoByAccount(captchaConfig.getAccount(),
                new HttpReply<GetUserInfoRsBean>() {
                    @Override
                    public void onFinished(GetUserInfoRsBean rsBean) {
                        String status = rsBean.getStatus();
                        // Any of these three statuses shows the empty-account message. A status
                        // that matches none of the four checked names leaves the text and button
                        // unchanged.
                        if (TextUtils.equals(status, GetUserInfoResTypeEnum.ACCOUNT_IS_EMPTY.getName())
                                || TextUtils.equals(status, GetUserInfoResTypeEnum.TOKEN_ERROR.getName())
                                || TextUtils.equals(status, GetUserInfoResTypeEnum.PARAM_ERROR.getName())) {
                            textView.setText(getString(R.string.message_sending_account_empty));
                        } else if (TextUtils.equals(status, GetUserInfoResTypeEnum.SUCCESS.getName())) {
                            phone = rsBean.getPhone();
                            textView.setText(String.format(getString(R.string.message_hint_f), phone));

                            // The button becomes usable only after a phone number is known, so
                            // startCount always has a number for its hint text.
                            sentButton.setEnabled(true);
                            sentButton.setBackground(ContextCompat.getDrawable(CaptchaDialogActivity.this, R.drawable.bg_btn_get_erifycode_enable));
                            sentButton.setTextColor(ContextCompat.getColor(CaptchaDialogActivity.this, R.color.color_blue));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        textView.setText(getString(R.string.phone_message_send_error) + e.getMessage());
                    }
                });
    }

    /**隐藏Loading
     *
     */
    private void hideLoading() {
        // Acts on whichever dialog showLoading last stored in the field.
        if (loginLoadingDialog != null) {
            loginLoadingDialog.dismiss();
        }
    }

    //接收数据
    private void initData(Intent intent) {

        if (intent != null) {
            // The config is expected as a Serializable under "captchaConfig" inside a bundle extra
            // named "captchaBundle"; if either is missing, captchaConfig keeps its previous value.
            Bundle bundle = intent.getBundleExtra("captchaBundle");
            if (bundle != null) {
                captchaConfig = (CaptchaConfig) bundle.getSerializable("captchaConfig");
            }
        }
        loginService = LoginClient.getService(LoginService.class);

        loginSdkInitBean = loginService.getCasLoginSdkInitBean();
        Log.e(TAG, "initData: =============>loginSdkInitBean: " + loginSdkInitBean);
        if (loginSdkInitBean != null) {

            if (captchaConfig != null) {
                // The old-API path hides the SMS switch and panel. A PHONE_MESSAGE dialog type
                // checked just below still sets the phone panel visible again, because that check
                // runs afterward.
                if (captchaConfig.isUseOldApi()) {
                    change_message_btn.setVisibility(View.GONE);
                    phone_message_view.setVisibility(View.GONE);
                }
                DialogType dialogType = captchaConfig.getDialogType();
                if (dialogType == DialogType.CAPTCHA) {
                    captcha_view.setVisibility(View.VISIBLE);
                    phone_message_view.setVisibility(View.GONE);
                    isCaptchaViewShow = true;
                    changeDialogSize();
                } else if (dialogType == DialogType.PHONE_MESSAGE) {
                    captcha_view.setVisibility(View.GONE);
                    phone_message_view.setVisibility(View.VISIBLE);
                    isCaptchaViewShow = false;
                    // Opening directly on the phone panel starts the lookup right away, the same
                    // as tapping the switch button.
                    getUserInfo(verify_code_sent_btn,hint_text);
                }
            }
            //webView初始化
            webViewHandler();

            // Raises the close area above its sibling views so the WebView does not cover its
            // touch area.
            close_part.bringToFront();//让关闭按钮到最前面

            verify_code_input.setFilters(new InputFilter[]{new MyInputFilter("VERIFY_CODE", 10, null)});

            verify_code_input.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing "1" enables the button with the active background; deleting
                    // back to "" restores the inactive background and disables it.
                    boolean b = s != null && !TextUtils.isEmpty(s.toString());
                    if (b) {
                        btn_check.setBackground(ContextCompat.getDrawable(CaptchaDialogActivity.this, R.drawable.bind_message_btn_enable_background));
                    } else {
                        btn_check.setBackground(ContextCompat.getDrawable(CaptchaDialogActivity.this, R.drawable.bind_message_btn_background));
                    }

                    btn_check.setEnabled(b);
                }
            });

            //刷新点击区域
            refresh_part.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (webView != null) {
                        webView.loadUrl("javascript:refresh();");
                    }
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });

            //校验按钮
            btn_check.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The loading dialog stays up until an ACTION_HIDE_LOADING or
                    // ACTION_HIDE_CAPTCHA broadcast reaches CaptchaReceiver.
                    showLoading(getString(R.string.sms_verifying));
                    String verifyCode = verify_code_input.getText().toString();
                    // The typed code travels as "verifyCode" inside the "bundle_action" bundle;
                    // the explicit package keeps the broadcast inside this app.
                    Intent intent = new Intent("action.btn.check");
                    Bundle bundle = new Bundle();
                    bundle.putString("verifyCode", verifyCode);
                    intent.putExtra("bundle_action", bundle);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });

            close_part.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {//关闭验证码弹窗
                    // The close action is broadcast before finish, so receivers learn the dialog
                    // was dismissed by the user.
                    Intent intent = new Intent("action.btn.close.part");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });

            //短信验证码关闭
            message_close_part.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {//关闭验证码弹窗
                    Intent intent = new Intent("action.btn.close.message.part");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });

            verify_code_sent_btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // startCount itself decides whether to send, so repeated taps during a
                    // countdown do nothing.
                    startCount(verify_code_sent_btn, hint_text);
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });
            //切换到短信验证码
            change_message_btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    captcha_view.setVisibility(View.GONE);
                    phone_message_view.setVisibility(View.VISIBLE);
                    isCaptchaViewShow = false;


                    // The phone number is looked up again on each switch to this panel.
                    getUserInfo(verify_code_sent_btn,hint_text);

                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });
            //切换到图形验证码
            change_captcha_btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    captcha_view.setVisibility(View.VISIBLE);
                    phone_message_view.setVisibility(View.GONE);
                    isCaptchaViewShow = true;
                    changeDialogSize();
                    UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);

                }
            });

            //通知显示弹窗
            Intent showDialogIntent = new Intent("action.show.dialog");
            showDialogIntent.setPackage(getPackageName());
            sendBroadcast(showDialogIntent);

        }

    }

    private void initView() {

        captcha_view = findViewById(R.id.captcha_view);
        phone_message_view = findViewById(R.id.phone_message_view);

        close_part = findViewById(R.id.close_part);
        refresh_part = findViewById(R.id.refresh_part);
        message_close_part = findViewById(R.id.message_close_part);
        verify_code_sent_btn = findViewById(R.id.verify_code_sent_btn);
        btn_check = findViewById(R.id.btn_check);
        change_message_btn = findViewById(R.id.change_message_btn);
        hint_text = findViewById(R.id.hint_text);
        verify_code_input = findViewById(R.id.verify_code_input);
        change_captcha_btn = findViewById(R.id.change_captcha_btn);
        circleImg = findViewById(R.id.circleImg_activity);


        // initView runs again from onNewIntent; this check keeps a single registration.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_REFRESHCAPTCHAVIEW);
            intentFilter.addAction(ACTION_HIDE_CAPTCHA);
            intentFilter.addAction(ACTION_HIDE_LOADING);
            intentFilter.addAction(ACTION_REFRESHMSGVIEW);

            mReceiver = new CaptchaReceiver();

            // Apps targeting Android 14 must say whether a receiver of app broadcasts is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, intentFilter);
            }
        }

    }

    private void showLoading(String text) {
        // A new dialog is created on each call and replaces the stored reference; it is shown
        // before the message is set.
        loginLoadingDialog = new LoadingDialog(this, false);
        loginLoadingDialog.show();
        loginLoadingDialog.setMsg(text);

    }


    private void startCount(final Button button,final TextView textView) {

        // Sends only when no countdown is running and the phone panel is showing. Example: a
        // second tap 10 seconds after a successful send finds timer non-null and returns at once.
        if (!(timer != null || isCaptchaViewShow)) {
            textView.setText(getString(R.string.message_sending));

            // Asks the server to send an SMS for the configured account and device ID after too
            // many wrong passwords.
            LoginClient.getService(LoginService.class).tooManyWrongPwdSendPhoneMessage(
                    new WrongPwdSendMessageBean.Builder()
                            .builderAccount(captchaConfig.getAccount())
                            .builderDevice(captchaConfig.getDeviceId())
                            .builderHttpReply(new HttpReply<PhoneMessageVerifyRsBean>() {

                                @Override
                                public void onFinished(PhoneMessageVerifyRsBean result) {
                                    if (result != null) {

                                        // The result is lower-cased first, so "SUCCESS" or
                                        // "Success" also counts as success.
                                        if (result.getResult().toLowerCase().equals("success")) {
                                            textView.setText(String.format(getString(R.string.message_hint), phone));
                                            // 60000 ms in steps of 1000 ms gives a 60-tick
                                            // countdown shown on the button passed in.
                                            timer = new PeterTimeCountRefresh<Button>(60000L, 1000L, button);
                                            timer.setCountDownTimerListener(new PeterTimeCountRefresh.CountDownTimerListener() {
                                                @Override
                                                public void onCountDownFinish() {
                                                    // Nulling the field is what lets the next tap in
                                                    // startCount send again.
                                                    timer.cancel();
                                                    timer = null;
                                                }
                                            });
                                            timer.start();
                                        } else {
                                            // The server's message replaces the hint, and no timer
                                            // starts, so the user can tap again at once.
                                            textView.setText(result.getMessage());
                                        }
                                    } else {
                                        textView.setText(getString(R.string.phone_message_send));
                                    }

                                }

                                @Override
                                public void onError(Exception error) {
                                    // A network failure only shows a toast; the hint keeps the
                                    // "sending" text.
                                    Toast.makeText(CaptchaDialogActivity.this, getString(R.string.phone_message_send_error) + error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }).build());
        }
    }

    private void webViewHandler() {
        webView = findViewById(R.id.webview);
        // The spinner runs until onPageFinished hides it.
        circleImg.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(CaptchaDialogActivity.this, R.anim.wait_rotate);
        circleImg.setAnimation(animation);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        // The later setBlockNetworkImage(false) call overrides this one, so network images are
        // loaded.
        mWebSettings.setBlockNetworkImage(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setSupportZoom(true); //支持缩放
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存:
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置支持JavaScript
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDatabaseEnabled(true);  //设置开启数据库
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //注册native方法以便调用
        webView.addJavascriptInterface(this, "LoginServiceImplCallback");
        webView.setVerticalScrollBarEnabled(false); //隐藏右侧滚动条

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL into the same view and returning true keeps navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);
                Log.e(TAG, "shouldOverrideUrlLoading: ===============>");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted: ==============>");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "onPageFinished: ============>");
                if (circleImg != null) {
                    circleImg.clearAnimation();
                    circleImg.setVisibility(View.GONE);

                }
            }

        });

        // Two sets of bundled HTML pages exist, chosen by this flag and then by environment. A
        // value outside the three listed cases loads no page, and the spinner keeps turning.
        if (loginSdkInitBean.getUserOlderApi()) {
            switch (captchaConfig.getCaptchaEnv()) {

                case DEV:
                    Log.e(TAG, "webViewHandler: 加载供应商DEV环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLogintest-sitdevSupplier.html");
                    break;
                case SIT:
                    Log.e(TAG, "webViewHandler: 加载供应商SIT环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLoginSFCaptchaSitSupplier.html");
                    break;
                case PRODUCT:
                    Log.e(TAG, "webViewHandler: 加载供应商生产环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLoginSFCaptchaSupplier.html");
                    break;


            }
        } else {
            switch (captchaConfig.getCaptchaEnv()) {

                case DEV:
                    Log.e(TAG, "webViewHandler: 加载DEV环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLogintest-sitdev.html");
                    break;
                case SIT:
                    Log.e(TAG, "webViewHandler: 加载SIT环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLoginSFCaptchaSit.html");
                    break;
                case PRODUCT:
                    Log.e(TAG, "webViewHandler: 加载生产环境滑块！");
                    webView.loadUrl("file:///android_asset/FACasLoginSFCaptcha.html");
                    break;


            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_dialog);

        // initView must run first, because initData sets visibility and listeners on the views it
        // finds.
        initView();
        initData(getIntent());


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from page JavaScript on a bridge thread, not the main thread, so the dialog and
     * broadcast are posted to the UI thread.
     */
    @JavascriptInterface
    public void setParams(final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showLoading(getString(R.string.captcha_verifying));
                Log.e(TAG, "setParams: ==============> " + params);
                // The page's result string is forwarded unchanged as "params" in the
                // "bundle_action" bundle, and a loading dialog stays up until a hide action
                // arrives.
                Intent intent = new Intent("action.captcha_verify_success");
                Bundle bundle = new Bundle();
                bundle.putString("params", params);
                intent.putExtra("bundle_action", bundle);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);


            }
        });

    }

    @JavascriptInterface
    public void setErrorMsg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The page's error text is forwarded as "message"; no loading dialog is shown for
                // errors.
                Intent intent = new Intent("action.captcha_verify_error");
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                intent.putExtra("bundle_action", bundle);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is nulled so later
        // receiver callbacks skip it.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Re-running both steps with the new intent reads its config, reloads the captcha page and
        // sends the show-dialog broadcast again; the receiver is not registered twice.
        initView();
        initData(intent);
        super.onNewIntent(intent);
    }

}
