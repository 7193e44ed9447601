// Stand-in for AgentWeb's WebViewClient base, written from the app's callers (sdk_login ForgetPwdActivity, SettingsActivity).
package com.just.agentweb;

import android.webkit.WebViewClient;

public class j1 extends WebViewClient {
}
