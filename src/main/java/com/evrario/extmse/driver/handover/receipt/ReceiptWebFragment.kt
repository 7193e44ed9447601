/*
 * Shows one receipt page in a WebView, loading the URL given to newInstance. onViewCreated
 * configures the WebView first, then copies the session cookies into the cookie store for that
 * URL. Only after that does it load the URL, so the page request carries the cookies.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment

class ReceiptWebFragment: BaseFragment() {
    companion object {
        fun newInstance(url: String): ReceiptWebFragment {
            val fragment = ReceiptWebFragment()
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pod, container, false)
    }

    /**
     * Takes the cookie string stored for the driver-app userinfo address, splits it at ";" and
     * sets each name=value pair for the target URL. With no cookie, nothing is copied.
     */
    private fun syncCookies(url: String) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val cookie =
            CookieManager.getInstance().getCookie("https://driver-app.example/driver/userinfo")
        val cookieList = cookie?.split(";") ?: emptyList()
        for (c in cookieList)
            cookieManager.setCookie(url, c)
        // Persists the cookies with CookieSyncManager.sync before Lollipop and with
        // CookieManager.flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    private fun initWebView() {
        // Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webView = requireView().findViewById<WebView>(R.id.podWebview)
        val webSettings = webView.settings
        // Wide viewport with overview mode fits the page to the screen width, and the zoom
        // settings let the user enlarge it.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.podWebview).webChromeClient = WebChromeClient()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        // A missing argument gives an empty URL.
        val url = arguments?.getString("url") ?: ""
        syncCookies(url)
        requireView().findViewById<WebView>(R.id.podWebview).loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
