// Stand-in for AgentWeb over the platform WebView, written from the app's callers (sdk_login ForgetPwdActivity, SettingsActivity).
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Wraps one platform WebView that the builder creates with JavaScript and DOM storage on, and each
 * accessor object acts on that view directly. Lifecycle pause and resume call only the WebView's
 * own onPause and onResume, whereas AgentWeb also pauses and resumes the WebView timers.
 */
public class AgentWeb {
    public enum SecurityType { STRICT_CHECK }

    private final WebView webView;

    AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static CommonBuilder with(Activity activity) {
        return new CommonBuilder(activity);
    }

    public JsInterfaces m() {
        return new JsInterfaces();
    }

    public WebCreator p() {
        return new WebCreator();
    }

    public LifeCycle q() {
        return new LifeCycle();
    }

    public EventHandler h() {
        return new EventHandler();
    }

    public JsAccess l() {
        return new JsAccess();
    }

    public static class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient client = new WebViewClient();

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        // The stand-in draws no progress indicator.
        public CommonBuilder useDefaultIndicator(int color) {
            return this;
        }

        // The stand-in only adds the interfaces that the page is given.
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        // Sets the WebViewClient.
        public CommonBuilder c(WebViewClient client) {
            this.client = client;
            return this;
        }

        // Builds the WebView.
        public f a() {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(client);
            return new f(webView, parent, layoutParams);
        }
    }

    public static class f {
        private final WebView webView;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;

        f(WebView webView, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.webView = webView;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        // Ready: puts the WebView into its parent.
        public f b() {
            if (webView.getParent() == null) parent.addView(webView, layoutParams);
            return this;
        }

        // Go: loads the url.
        public AgentWeb a(String url) {
            b();
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }

    public class JsInterfaces {
        public JsInterfaces a(String name, Object target) {
            webView.addJavascriptInterface(target, name);
            return this;
        }
    }

    public class WebCreator {
        public WebView a() {
            return webView;
        }
    }

    public class LifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
        }
    }

    public class EventHandler {
        // Back: goes back in the page history when it can.
        public boolean a() {
            if (!webView.canGoBack()) return false;
            webView.goBack();
            return true;
        }
    }

    public class JsAccess {
        // Calls the page's JavaScript function with the given strings as arguments.
        public void a(String function, String... args) {
            StringBuilder js = new StringBuilder(function).append('(');
            for (int i = 0; i < args.length; i++) {
                js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }
}
