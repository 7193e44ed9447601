/*
 * Hosts a password-reset web page in an AgentWeb view and connects it to the login service. launch
 * puts the page URL and a token in a nested bundle. initView reads them back, builds the web view
 * and exposes this activity to page scripts as androidService. Scripts then call the
 * JavascriptInterface methods to fetch the token, report an expired token or a password result, or
 * ask for a language. Those calls either go to the forget-password listener held by the login
 * service or are answered by calling page functions. The title bar follows the title of the
 * current history entry and falls back to a fixed string.
 */
package com.solrodor.sdk_login.ui.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.j1;
import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.impl.linstener.GatewayTokenExpiredListener;
import com.solrodor.sdk_login.ui.utils.StatusBarUtil;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.Locale;

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ForgetPwdActivity";

        private LoginService loginService;
    private AgentWeb agentWeb;
    private LinearLayout webPartLayout;
    private RelativeLayout backPartLayout;
    private TextView titleView;


    /**
     * Both fields start as empty strings but become null if the launch bundle lacks the key,
     * because Bundle.getString returns null for a missing key.
     */
    private String forgetPwdUrl = "";

    private String token = "";

        /**
         * Must run after setContentView because it looks up views, and loginService should already
         * be set before the page can call the bridge.
         */
        private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                // The key settingEnv holds the page URL to load, which launch stores from its env
                // argument.
                forgetPwdUrl = bundle.getString("settingEnv");
                token = bundle.getString("token");
            }
        }
        Log.e(TAG, "initView: forgetPwdUrl: " + forgetPwdUrl);
        backPartLayout = findViewById(R.id.backpart);
        backPartLayout.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        // agentWeb is still null at this point, so this call always shows the fallback title.
        updateTitle();
        webPartLayout = findViewById(R.id.web_part);
        AgentWeb.CommonBuilder builder = AgentWeb.with(ForgetPwdActivity.this)
                .setAgentWebParent(webPartLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(ForgetPwdActivity.this,R.color.color_blue));
        builder.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK);
        // Refreshing the title each time a page finishes loading keeps the bar in step with
        // navigation inside the page.
        builder.c(new j1() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateTitle();
                super.onPageFinished(view, url);
            }
        });
        AgentWeb.f configCreator = builder.a();
        configCreator.b();
        // The URL loaded here is also the origin reference that setHandleAction checks before
        // handing out the token.
        agentWeb = configCreator.a(forgetPwdUrl);
        // Page scripts see this activity as androidService, and only the methods marked
        // JavascriptInterface can be called from script.
        agentWeb.m().a( "androidService", this);

    }

        /**
         * Stores token and env under the keys token and settingEnv, inside a bundle held in the
         * extra bundle; initView reads those exact keys, so renaming one side means renaming both.
         */
        public static void launch(Activity activity, String token, String env) {
       Intent intent = new Intent(activity, ForgetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("settingEnv",env);
        bundle.putString("token",token);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);

    }
    /**
     * Uses the title of the web view's current history entry when one exists; before the web view
     * is built, or while its history is empty, it shows the modify_pwd string.
     */
    private void updateTitle() {
        if (null != agentWeb) {
            WebHistoryItem webHistoryItem = agentWeb.p().a()
                    .copyBackForwardList()
                    .getCurrentItem();
            if (null != webHistoryItem) {
                titleView.setText(webHistoryItem.getTitle());
                return;
            }
        }
        titleView.setText(getString(R.string.modify_pwd));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        // The light-status-bar flag gives dark status icons over the transparent bar, and
        // layout-fullscreen lets the content draw underneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_forget_pwd);
        // tokenBeOverdue calls loginService without a null check, so it has to be assigned before
        // initView loads the page.
        loginService = LoginClient.getService(LoginService.class);
        initView();
    }

    @Override
    public void onPause() {
        // Web view lifecycle calls follow the activity's pause, resume and destroy; the null check
        // covers the case where agentWeb was never assigned.
        if (null != agentWeb) agentWeb.q().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (null != agentWeb) agentWeb.q().onResume();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (null != agentWeb) agentWeb.q().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the chained agentWeb call returns true, the key is consumed and the title
        // refreshed; otherwise default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != agentWeb && agentWeb.h().a()) {
            updateTitle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        // Same choice as the back key, except that when the chained call returns false the
        // activity finishes itself.
        if (v.getId() == R.id.backpart) {
            if (null != agentWeb && agentWeb.h().a()) {
                updateTitle();
            } else {
                finish();
            }
        }
        UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
    }

    /**
     * Script calls arrive on a bridge thread rather than the UI thread, so the web view is only
     * touched inside runOnUiThread; param is ignored.
     */
    @JavascriptInterface
    public void setHandleAction(String param) {
        Log.e(TAG, "setHandleAction ========>token： " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        runOnUiThread(() -> {
            // The token is passed to the page function getCasLoginToken only while the current
            // page has the same scheme, host and port as forgetPwdUrl.
            if (null != agentWeb && isSameOrigin(agentWeb.p().a().getUrl(), forgetPwdUrl)) {
                agentWeb.l().a("getCasLoginToken", token);
            }
        });


    }

    private boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri current = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return current.getScheme() != null && current.getScheme().equalsIgnoreCase(base.getScheme())
                && current.getHost() != null && current.getHost().equalsIgnoreCase(base.getHost())
                && current.getPort() == base.getPort();
    }
    @JavascriptInterface
    public void tokenBeOverdue(final String token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "tokenBeOverdue: ========>token: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
                GatewayTokenExpiredListener forgetPwdListener = loginService.getForgetPwdListener();
                if (forgetPwdListener != null) {
                    forgetPwdListener.onTokenExpired(token);
                }
            }
        });
    }

    @JavascriptInterface
    public void PasswordUpdateSuccess(String param) {
        runOnUiThread(() -> notifyPasswordUpdateSuccess());
    }

    @JavascriptInterface
    public void PasswordUpdateFailed(String param) {
        runOnUiThread(() -> notifyPasswordUpdateFailed());
    }

    /**
     * Does nothing if the service or its forget-password listener is missing; the failure path
     * below follows the same rule.
     */
    private void notifyPasswordUpdateSuccess() {
        if (loginService != null) {
            GatewayTokenExpiredListener forgetPwdListener = loginService.getForgetPwdListener();
            if (forgetPwdListener != null) {
                forgetPwdListener.onModifyPWDSuccess();
            }
        }
    }

    private void notifyPasswordUpdateFailed() {
        if (loginService != null) {
            GatewayTokenExpiredListener forgetPwdListener = loginService.getForgetPwdListener();
            if (forgetPwdListener != null) {
                forgetPwdListener.onModifyPWDFailed();
            }
        }
    }
    @JavascriptInterface
    public void getNativeLang() {
        String language = null;
        if (loginService != null) {
            language = loginService.getLanguage();
            Log.e(TAG, "getServiceLane: lane=====>" + language);
        }

        //系统语言
        if (TextUtils.isEmpty(language)) {
            Locale locale = getResources().getConfiguration().locale;
            language = locale.getLanguage();
        }

        Log.e(TAG, "getNativeLang: lane=====>" + language);

        if (null != agentWeb) {
            agentWeb.l().a("setH5PageLang", language);
        }
    }

}
