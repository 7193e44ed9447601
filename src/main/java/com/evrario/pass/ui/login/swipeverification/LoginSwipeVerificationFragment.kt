/*
 * Shows a full-screen dialog whose WebView loads a local swipe-verification page with a JsBridge
 * attached. Setup happens in onViewCreated, after inflation, because initSwipeVerificationView
 * reads view!!. Each bridge callback posts to the WebView so dismissal and toasts run on the UI
 * thread. Success dismisses, then passes the parsed result to onVerifySuccessfulCallback. Close
 * only dismisses, and init failure shows a toast and then dismisses.
 */
package com.evrario.pass.ui.login.swipeverification

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.util.InputUtils

class LoginSwipeVerificationFragment : DialogFragment() {

    /**
     * Set only by newInstance and kept in memory, not in arguments, so an instance recreated by
     * the system has null here and success then only dismisses.
     */
    var onVerifySuccessfulCallback: ((SwipeVerificationInfoModel) -> Unit)? = null

    companion object {
        fun newInstance(onVerifySuccessfulCallback: (SwipeVerificationInfoModel) -> Unit): LoginSwipeVerificationFragment {
            val f = LoginSwipeVerificationFragment()
            f.onVerifySuccessfulCallback = onVerifySuccessfulCallback
            return f
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initSwipeVerificationView() {
        // If the layout has no WebView with this id, setup is skipped silently.
        view!!.findViewById<WebView?>(ResourceIds.swipeVerificationWebView)?.apply {
            settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
            }
            webViewClient = object : WebViewClient() {
                // Loads every navigation in this same WebView instead of handing it to another
                // app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    view.loadUrl(url)
                    return true
                }
            }
            // Zero is a fully transparent colour, so the dialog theme shows behind the page.
            setBackgroundColor(0)
            addJavascriptInterface(JsBridge({
                post {
                    dismiss()
                    onVerifySuccessfulCallback?.invoke(it)
                }
            }, {
                post {
                    dismiss()
                }
            }, {
                post {
                    InputUtils.showShortToast(R.string.verify_init_failed)
                    dismiss()
                }
            }), "jsBridge")
            loadUrl("file:///android_asset/swipe_verification.html")
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.lib_pass_fragment_login_swipe_verification, viewGroup, false)
    }

    override fun onResume() {
        // Stretches the dialog window to fill the screen each time the fragment resumes.
        dialog?.window?.let {
            val attr = it.attributes
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.MATCH_PARENT
            attr.gravity = Gravity.CENTER
            it.attributes = attr
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSwipeVerificationView()
    }

}
