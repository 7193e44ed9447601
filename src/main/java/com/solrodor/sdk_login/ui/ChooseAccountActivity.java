/*
 * Account-choice screen. launchChangeAccountActivity packs a login result and a SIM-login flag
 * into the intent, and onCreate reads them back in initData before initView builds the list. The
 * user picks an account in AccountAdapter, may tick the remember option, and taps OK. login() then
 * calls LoginService for that account and ends with LOGIN_RESULT_FINISHED carrying the new result,
 * or LOGIN_RESULT_ERROR carrying the error message. initData must run before initView because the
 * adapter is built from the accounts initData loads.
 */
package com.solrodor.sdk_login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.rs.AppLoginAccountsBean;
import com.solrodor.sdk_login.bean.rs.AppLoginRsBean;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.ui.utils.StatusBarUtil;
import com.solrodor.sdk_login.ui.view.LoadingDialog;
import com.solrodor.sdk_login.utils.SharedPref;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;

public class ChooseAccountActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ChangeAccountActivity";
    private static final String BUNDLE_ACCOUNTS = "com.solrodor.sdk_login.ui.ChangeAccountActivity.accounts";
    private static final String BUNDLE_IS_SIMCARD_LOGIN = "com.solrodor.sdk_login.ui.ChangeAccountActivity.isSimCardLogin";
    private CheckBox identity_choice_select;
    private ArrayList<AppLoginAccountsBean> accounts;
    /**
     * Mirrors the remember check box through its listener; false until the user ticks it.
     */
    private boolean isRememberAccount;

    private AccountAdapter accountAdapter;

    /**
     * Read from the launching intent and passed unchanged to chooseAccountLogin.
     */
    private boolean isSimCardLogin;
    private LoginService loginService;


    /**
     * The extra under this key holds a Serializable AppLoginRsBean with LOGIN_RESULT_FINISHED but
     * a String message with LOGIN_RESULT_ERROR, so the caller must check the result code before
     * reading it.
     */
    public static final String BUNDLEKEY_LOGIN_RESULT = "loginResult";
    public static final int LOGIN_RESULT_FINISHED = 1044;
    public static final int LOGIN_RESULT_ERROR = 1055;

    private LoadingDialog loginLoadingDialog;


    /**
     * loginService is fetched first in every case. If the intent, its extras, the accounts key or
     * the bean is missing, accounts stays null and isSimCardLogin stays false.
     */
    private void initData() {
        loginService = LoginClient.getService(LoginService.class);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean containsAccounts = bundle.containsKey(BUNDLE_ACCOUNTS);
                if (containsAccounts) {
                    // Reads back the Serializable that launchChangeAccountActivity stored under
                    // the same key.
                    AppLoginRsBean appLoginRsBean = (AppLoginRsBean) bundle.getSerializable(BUNDLE_ACCOUNTS);
                    if (appLoginRsBean != null) {
                        accounts = appLoginRsBean.getAccounts();
                        isSimCardLogin = bundle.getBoolean(BUNDLE_IS_SIMCARD_LOGIN);
                    }
                }

            }
        }
    }

    private void initView() {
        TextView phone_num = findViewById(R.id.phone_num);
        // Shows the phone mask SIMCardLoginWrapper saved after its last response; empty if none
        // was saved.
        String c_phone_num = SharedPref.getInstance(this).getString("com.sf.express.cas.login.4A.current.phone.num", "");
        phone_num.setText(c_phone_num);
        identity_choice_select = findViewById(R.id.identity_choice_select);
        identity_choice_select.setOnCheckedChangeListener((buttonView, isChecked) -> isRememberAccount = isChecked);



        RecyclerView recylerview = findViewById(R.id.recylerview);
        // Built from the list initData loaded, so the selection state lives in the adapter, not in
        // this activity.
        accountAdapter = new AccountAdapter(accounts);
        recylerview.setAdapter(accountAdapter);
        recylerview.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.back_part).setOnClickListener(this);
        findViewById(R.id.identity_choice_part).setOnClickListener(this);
    }

    /**
     * 拉起账号选择页
     *
     * @param activity        启动页的上下文
     * @param isSimCardLogin 是否是SIM卡登录
     * @param requestCode     页面回调码
     */
    public static void launchChangeAccountActivity(Activity activity, boolean isSimCardLogin, int requestCode, AppLoginRsBean appLoginRsBean) {
        // Fails at once on a null bean instead of starting a chooser with nothing to list.
        if (appLoginRsBean == null) {
            throw new IllegalArgumentException("appLoginRsBean can not be null");
        }
        Intent intent = new Intent(activity, ChooseAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_ACCOUNTS, appLoginRsBean);
        bundle.putBoolean(BUNDLE_IS_SIMCARD_LOGIN, isSimCardLogin);
        intent.putExtras(bundle);
        // The result comes back to the caller's onActivityResult with this requestCode and one of
        // the two LOGIN_RESULT codes.
        activity.startActivityForResult(intent, requestCode);
    }

    private void loadingDialogDismiss() {
        if (loginLoadingDialog != null) {
            loginLoadingDialog.dismiss();
        }
    }


    private void login() {

        // With no account selected, a toast asks the user to choose a login identity and no
        // request is sent.
        AppLoginAccountsBean selectedAccount = accountAdapter.getSelectedAccount();
        if (selectedAccount == null) {
            Toast.makeText(this, "请选择登录的身份", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in both callbacks before the activity finishes.
        loginLoadingDialog = new LoadingDialog(this, false);
        loginLoadingDialog.show();
        loginLoadingDialog.setMsg(getString(R.string.login_loading));
        String accountId = selectedAccount.getAccountId();
        // The device id comes from the service's UI bean, while the remember flag and SIM flag
        // come from this screen.
        loginService.chooseAccountLogin(accountId, loginService.getCasLoginSdkUIBean().getDeviceId(), isRememberAccount, isSimCardLogin, new HttpReply<AppLoginRsBean>() {
            @Override
            public void onFinished(AppLoginRsBean appLoginRsBean) {
                Log.e(TAG, "onFinished: onFinished===========>appLoginRsBean: " + appLoginRsBean);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(BUNDLEKEY_LOGIN_RESULT, appLoginRsBean);
                intent.putExtras(bundle);
                loadingDialogDismiss();
                setResult(LOGIN_RESULT_FINISHED, intent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onFinished: onError===========>e: " + e);
                Intent intent = new Intent();
                // Only the message is passed back, not the exception, and it is null when the
                // exception carries no message.
                intent.putExtra(BUNDLEKEY_LOGIN_RESULT, e.getMessage());
                loadingDialogDismiss();
                setResult(LOGIN_RESULT_ERROR, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            login();
        } else if (v.getId() == R.id.back_part) {
            // Ends without setResult, so the caller gets Android's default RESULT_CANCELED.
            finish();
        } else if (v.getId() == R.id.identity_choice_part) {
            // Tapping the surrounding row toggles the box, and its listener updates
            // isRememberAccount.
            identity_choice_select.setChecked(!identity_choice_select.isChecked());
        }
        //自动埋点
        UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: +++++++++++++++.");
        // The status bar is made transparent before super.onCreate and before the layout is
        // inflated.
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        // 亮色状态栏，布局延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_choose_account);
        // initData has to run first because initView reads accounts to create the adapter.
        initData();
        initView();

    }
}
