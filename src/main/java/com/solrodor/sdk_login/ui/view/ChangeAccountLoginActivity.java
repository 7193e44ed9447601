/*
 * Lets the user pick one of several accounts linked to a gateway token, log in as that account and
 * return the outcome to the caller. launchChangeAccountActivity turns an HttpEnv into a string and
 * starts this screen for a result. onCreate calls initData, which turns the string back into an
 * HttpEnv and queries account info behind a loading dialog. On success it pre-checks the stored
 * default account and builds the list through initView. The ok button runs login, which switches
 * account and finishes with LOGIN_RESULT_FINISHED and the response, or with LOGIN_RESULT_ERROR and
 * the error message.
 */
package com.solrodor.sdk_login.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.rs.AccountUserInfo;
import com.solrodor.sdk_login.bean.rs.AccountUserInfoResult;
import com.solrodor.sdk_login.bean.rs.AppLoginAccountsBean;
import com.solrodor.sdk_login.bean.rs.SwitchAccountLoginBean;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.impl.HttpEnv;
import com.solrodor.sdk_login.ui.AccountAdapter;
import com.solrodor.sdk_login.ui.utils.StatusBarUtil;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;

public class ChangeAccountLoginActivity extends Activity implements View.OnClickListener {


    private static final String TAG = "ChangeAccountActivity";
    /**
     * Result codes given to setResult; the payload for either code sits under
     * BUNDLEKEY_LOGIN_RESULT.
     */
    public static final int LOGIN_RESULT_FINISHED = 1044;
    public static final int LOGIN_RESULT_ERROR = 1055;
    public static final String BUNDLEKEY_LOGIN_RESULT = "loginResult";
    private static final String BUNDLE_IS_SIMCARD_LOGIN = "com.solrodor.sdk_login.ui.ChangeAccountActivity.isSimCardLogin";
    private static final String BUNDLE_ENV = "com.solrodor.sdk_login.ui.ChangeAccountActivity.env";
    private static final String BUNDLE_ACCOUNTS = "com.solrodor.sdk_login.ui.ChangeAccountActivity.accounts";
    private static final String GATE_WAY_TOKEN = "com.solrodor.sdk_login.ui.ChangeAccountActivity.gateWayToken";
    /**
     * String forms of HttpEnv carried in the intent. initData maps any value other than SIT or
     * DEV, including null, to PRODUCT.
     */
    private static final String ENV_SIT = "SIT";
    private static final String ENV_DEV = "DEV";
    private static final String ENV_PRODUCT = "PRODUCT";
    private AccountAdapter mAccountAdapter;
    private CheckBox identity_choice_select;
    private String gateWayToken;
    private LoginService loginService;
    private String env;
    /**
     * Both fields are filled from the account query and read by initView, so they stay null until
     * that query succeeds.
     */
    private String currentAccountStr;
    private ArrayList<AppLoginAccountsBean> accounts;
    /**
     * Follows the checkbox. When it is true, a successful login clears the stored default account.
     */
    private boolean isCancelRememberAccount;
    private LoadingDialog loginLoadingDialog;

    /**
     * Without an intent or extras nothing is loaded. Even when loading runs, the ok, back and row
     * clicks are only wired by initView after a successful query.
     */
    private void initData() {
        if (getIntent() == null) {
            return;
        }
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            env = extra.getString(BUNDLE_ENV);
            gateWayToken = extra.getString(GATE_WAY_TOKEN);
            // The dialog is created here and closed through loadingDialogDismiss; login later
            // replaces the field with a new dialog.
            loginLoadingDialog = new LoadingDialog(this, false);
            loginLoadingDialog.show();
            loginLoadingDialog.setMsg(getString(R.string.get_userinfo_ing));
            loginService = LoginClient.getService(LoginService.class);
            // For example, SIT gives HttpEnv.SIT, DEV gives HttpEnv.DEV, and PRODUCT or a missing
            // value gives HttpEnv.PRODUCT.
            HttpEnv httpEnv = ENV_SIT.equals(env) ? HttpEnv.SIT : ENV_DEV.equals(env) ? HttpEnv.DEV : HttpEnv.PRODUCT;
            loginService.queryAccountInfo(httpEnv, gateWayToken, new HttpReply<AccountUserInfo>() {
                @Override
                public void onFinished(AccountUserInfo accountUserInfo) {
                    Log.e(TAG, "onFinished: appLoginAccountsBeans: " + accountUserInfo);
                    // A null reply counts as a failure: the dialog closes and a generic failure
                    // toast is shown.
                    if (accountUserInfo == null) {
                        loadingDialogDismiss();
                        Toast.makeText(ChangeAccountLoginActivity.this, getString(R.string.failed_to_get_account), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String suc = accountUserInfo.getSucc();
                    // Only the literal ok counts as success; any other value shows the server's
                    // message as a toast.
                    if (suc.equals("ok")) {
                        AccountUserInfoResult result = accountUserInfo.getResult();
                        currentAccountStr = result.getCurrentAccount();
                        accounts = result.getAccounts();
                        // When a locally stored default account id exists, every entry with a
                        // matching id is pre-checked. A missing id or a missing list leaves all
                        // entries unchecked.
                        String accountId = loginService.getDefaultAccountId(ChangeAccountLoginActivity.this);
                        if (accounts != null && !TextUtils.isEmpty(accountId)) {
                            for (AppLoginAccountsBean accountsBean : accounts) {
                                if (accountId.equals(accountsBean.getAccountId())) {
                                    accountsBean.setChecked(true);
                                }
                            }
                        }
                        // Building the views is posted to the UI thread because it touches views,
                        // and it also wires the buttons for the first time.
                        runOnUiThread(() -> refreshView());

                    } else {
                        Toast.makeText(ChangeAccountLoginActivity.this, accountUserInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the success and the server-message branch, so the dialog
                    // closes in either case.
                    loadingDialogDismiss();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: e: " + e);
                    Toast.makeText(ChangeAccountLoginActivity.this, getString(R.string.failed_to_get_account), Toast.LENGTH_SHORT).show();
                    loadingDialogDismiss();
                }
            });
        }
    }

    /**
     * Reads currentAccountStr and accounts, so it must only run after the query has set them; each
     * call creates a new adapter.
     */
    private void initView() {
        TextView phone_num = findViewById(R.id.phone_num);
        phone_num.setText(currentAccountStr);
        identity_choice_select = findViewById(R.id.identity_choice_select);
        // The flag follows every change to the checkbox, including toggles made by tapping the
        // surrounding row in onClick.
        identity_choice_select.setOnCheckedChangeListener((buttonView, isChecked) -> isCancelRememberAccount = isChecked);
        RecyclerView recylerview = findViewById(R.id.recylerview);
        mAccountAdapter = new AccountAdapter(accounts);
        recylerview.setAdapter(mAccountAdapter);

        recylerview.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.back_part).setOnClickListener(this);
        findViewById(R.id.identity_choice_part).setOnClickListener(this);
    }

    /**
     * If env matches none of the three cases, no env string is stored, and initData then treats it
     * as PRODUCT. requestCode comes back to launchFrom with the result.
     */
    public static void launchChangeAccountActivity(Activity launchFrom, HttpEnv env, int requestCode, String gateWayToken) {
        Intent intent = new Intent(launchFrom, ChangeAccountLoginActivity.class);
        Bundle bundle = new Bundle();
        switch (env) {
            case SIT:
                bundle.putString(BUNDLE_ENV, ENV_SIT);
                break;
            case DEV:
                bundle.putString(BUNDLE_ENV, ENV_DEV);
                break;
            case PRODUCT:
                bundle.putString(BUNDLE_ENV, ENV_PRODUCT);
                break;
            default:
        }
        bundle.putString(GATE_WAY_TOKEN, gateWayToken);
        intent.putExtras(bundle);
        launchFrom.startActivityForResult(intent, requestCode);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: +++++++++++++++.");
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_change_account);
        initData();
    }

    private void loadingDialogDismiss() {
        if (loginLoadingDialog != null) {
            loginLoadingDialog.dismiss();
        }
    }

    private void refreshView() {
        initView();
    }

    /**
     * Needs an account selected in the adapter; with none selected, a toast asks the user to
     * choose an identity and no request is sent.
     */
    private void login() {
        AppLoginAccountsBean selectedAccount = mAccountAdapter.getSelectedAccount();
        if (selectedAccount == null) {
            Toast.makeText(this, "请选择登录的身份", Toast.LENGTH_SHORT).show();
            return;
        }
        loginLoadingDialog = new LoadingDialog(ChangeAccountLoginActivity.this, false);
        loginLoadingDialog.show();
        loginLoadingDialog.setMsg(getString(R.string.login_loading));
        String accountId = selectedAccount.getAccountId();
        // The device id comes from the SDK UI bean held by the login service and is sent with the
        // switch request.
        String deviceID = loginService.getCasLoginSdkUIBean().getDeviceId();
        loginService.changeAccountLogin(gateWayToken, accountId, deviceID, new HttpReply<SwitchAccountLoginBean>() {
            @Override
            public void onFinished(SwitchAccountLoginBean switchAccountLoginBean) {
                Log.e(TAG, "onFinished: onFinished===========>appLoginRsBean: " + switchAccountLoginBean);
                Intent resIntent = new Intent();
                Bundle resBundle = new Bundle();
                // On success the whole response object is stored as a Serializable under
                // BUNDLEKEY_LOGIN_RESULT.
                resBundle.putSerializable(BUNDLEKEY_LOGIN_RESULT, switchAccountLoginBean);
                resIntent.putExtras(resBundle);
                loadingDialogDismiss();
                // The default account is only cleared after a successful switch; the error path
                // leaves it in place.
                if (isCancelRememberAccount) {
                    loginService.clearDefaultAccount();
                }
                setResult(LOGIN_RESULT_FINISHED, resIntent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onFinished: onError===========>e: " + e);
                Intent resIntent = new Intent();
                // On error the payload under the same key is a String with the exception message,
                // so callers must check the result code before reading it.
                resIntent.putExtra(BUNDLEKEY_LOGIN_RESULT, e.getMessage());
                loadingDialogDismiss();
                setResult(LOGIN_RESULT_ERROR, resIntent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            login();
        } else if (v.getId() == R.id.back_part) {
            finish();
        } else if (v.getId() == R.id.identity_choice_part) {
            // Tapping the row toggles the checkbox, and its listener then updates
            // isCancelRememberAccount.
            identity_choice_select.setChecked(!identity_choice_select.isChecked());
        }
        UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
    }
}
