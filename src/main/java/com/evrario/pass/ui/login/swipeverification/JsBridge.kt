/*
 * Exposes methods to the verification page's JavaScript, each forwarding one page event to one of
 * three host callbacks, and parses the success payload from JSON first.
 */
package com.evrario.pass.ui.login.swipeverification

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import app.session.LoginCache
import app.session.VerifyMode
import java.io.Serializable

class JsBridge(private val verifySuccessfulCallback: (SwipeVerificationInfoModel) -> Unit,
               private val closePageCallback: () -> Unit,
               private val initFailedCallback: () -> Unit
) : Serializable {

    // Captcha app id is only available in swipe verification mode
    @JavascriptInterface
    fun obtainCaptchaAppId(): String {
        // Returns the token only in TokenMode; any other mode, or no mode set, gives an empty
        // string.
        return LoginCache.instance.verifyMode?.let {
            if (it is VerifyMode.TokenMode) {
                it.token
            } else {
                ""
            }
        } ?: ""
    }

    /**
     * These methods run on a WebView background thread, so callbacks must move UI work to the main
     * thread themselves.
     */
    @JavascriptInterface
    fun onVerifySuccessful(data: String?) {
        // A null payload is replaced by an empty string before Gson parses it into the model.
        verifySuccessfulCallback(Gson().fromJson(data ?: "", SwipeVerificationInfoModel::class.java))
        Log.d("swipe verify", "onVerifySuccessful :$data")
    }

    @JavascriptInterface
    fun onCloseVerifyPage() {
        closePageCallback()
    }

    @JavascriptInterface
    fun onInitVerificationCodeFailed() {
        initFailedCallback()
    }

}
