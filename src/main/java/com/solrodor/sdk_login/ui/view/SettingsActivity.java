/*
 * Shows a settings web page in an AgentWeb view and answers calls from its scripts. launch nests
 * the token and page URL in a bundle, and initView reads them back. initView also wires the back
 * button, loads the page and exposes this activity to scripts as androidService. Scripts can fetch
 * the token, report that it expired to the login service's general listener, and ask for a
 * language that is sent back into the page. Lifecycle callbacks are passed to the web view, and
 * the title bar tracks the current history entry.
 */
package com.solrodor.sdk_login.ui.view;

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

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

        private LoginService loginService;

    private RelativeLayout backPartLayout;
    private TextView titleView;
    /**
     * Both fields become null if the launch bundle lacks their key, because Bundle.getString
     * returns null for a missing key.
     */
    private String token = "";
    /**
     * Holds the page URL, despite its name. It is both the page that gets loaded and the origin
     * that setHandleAction checks against.
     */
    private String settingEnv = "";
    private AgentWeb agentWeb;
    private LinearLayout webPartLayout;

        private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                token = bundle.getString("token");
                settingEnv = bundle.getString("settingEnv");
            }
        }
        Log.e(TAG, "initView: token: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        webPartLayout = findViewById(R.id.web_part);
                backPartLayout = findViewById(R.id.backpart);
        titleView = findViewById(R.id.title);
        // If the chained agentWeb call returns true, only the title is refreshed; otherwise the
        // screen closes. The click is tracked in both cases.
        backPartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != agentWeb
                        && agentWeb.h().a()) {
                    updateTitle();
                } else {
                    finish();
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        // agentWeb has not been built yet, so this always sets the setting fallback title.
        updateTitle();
        AgentWeb.CommonBuilder builder = AgentWeb.with(SettingsActivity.this)
                .setAgentWebParent(webPartLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(SettingsActivity.this,R.color.color_blue));
        builder.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK);
        // Refreshing the title when each page finishes keeps the bar matched to navigation inside
        // the page.
        builder.c(new j1() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateTitle();
                super.onPageFinished(view, url);
            }
        });
        AgentWeb.f configCreator = builder.a();
        configCreator.b();
        agentWeb = configCreator.a(settingEnv);
        // Only the methods of this activity marked JavascriptInterface are callable by page
        // scripts through the name androidService.
        agentWeb.m().a( "androidService", this);
                            }

        /**
         * The key names here must match what initView reads: token and settingEnv, inside the
         * extra named bundle.
         */
        public static void launch(Activity activity, String token, String env) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token",token);
        bundle.putString("settingEnv",env);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);

    }

    /**
     * Shows the current history entry's title, or the setting string when there is no web view yet
     * or its history is empty.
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
        titleView.setText(getString(R.string.setting));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        // Assigned before initView because tokenBeOverdue uses loginService without a null check.
        loginService = LoginClient.getService(LoginService.class);
        initView();
            }

            @Override
    public void onPause() {
        // Passes pause, resume and destroy to the web view; the null check covers a web view that
        // was never assigned.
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
        // refreshed; otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != agentWeb && agentWeb.h().a()) {
            updateTitle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
                        }


    @JavascriptInterface
    public void setHandleAction(String param) {
        runOnUiThread(() -> {
            // The token only reaches the page function getCasLoginToken while the current URL has
            // the same scheme, host and port as settingEnv.
            if (null != agentWeb && isSameOrigin(agentWeb.p().a().getUrl(), settingEnv)) {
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
                GatewayTokenExpiredListener listener = loginService.getListener();
                if (listener != null) {
                    listener.onTokenExpired(token);
                }
            }
        });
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
