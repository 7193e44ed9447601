/*
 * Shows a web page in a WebView. newInstance stores the address under "H5_URL". onViewCreated
 * resolves that address against ApiConfig.baseUrl, sets the title from the "h5_title" argument,
 * and then initView configures the settings and starts loading. The lifecycle hooks forward pause
 * and resume to the WebView and tear it down in onDestroyView. Each hook first checks that the
 * view and the WebView exist, and it prints the stack trace of any exception instead of rethrowing
 * it.
 */
package com.evrario.pass.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds
import com.evrario.pass.ui.SupportFragment
import app.toast.ToastFacade

import app.network.ApiConfig

import java.io.File

class WebViewFragment : SupportFragment() {

    /**
     * The resolved address that initView loads. It stays empty when no "H5_URL" argument was
     * given.
     */
    private var url = ""

    companion object {
        /** Shows the page at [url]. */
        fun newInstance(url: String) = WebViewFragment().apply {
            arguments = Bundle().apply { putString("H5_URL", url) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.lib_pass_fragment_webview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireView would throw without a view, so the null-safe lookup runs first.
        if (view?.findViewById<WebView>(ResourceIds.webview) != null) {
            try {
                requireView().findViewById<WebView>(ResourceIds.webview).stopLoading()
                requireView().findViewById<WebView>(ResourceIds.webview).removeAllViews()
                // Loading is stopped and child views removed before destroy, because the WebView
                // cannot be used after destroy.
                requireView().findViewById<WebView>(ResourceIds.webview).destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onPause() {
        super.onPause()
        if (view?.findViewById<WebView>(ResourceIds.webview) != null) {
            try {
                requireView().findViewById<WebView>(ResourceIds.webview).onPause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        if (view?.findViewById<WebView>(ResourceIds.webview) != null) {
            try {
                requireView().findViewById<WebView>(ResourceIds.webview).onResume()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An argument such as "help/terms" becomes baseUrl + "/help/terms". Any value starting
        // with "http", which also covers "https", is kept unchanged.
        val url = arguments?.getString("H5_URL")
        url?.let {
            // 相对路径拼接到接口基础地址上
            this.url = if (!it.startsWith("http") && !it.startsWith("https")) {
                "${ApiConfig.baseUrl}/$it"
            } else {
                it
            }
        } ?: run {
            ToastFacade.showInfo(getString(R.string.have_no_url))
            pop()
        }

        initTitle()
        initView()
    }


    private fun initTitle() {

        // Falls back to an empty title when the "h5_title" argument is absent.
        val title = arguments?.getString("h5_title") ?: ""

        requireView().findViewById<TextView>(ResourceIds.tv_title).text = title

    }


    /**
     * Called from onViewCreated after url is resolved, so loadUrl at the end uses the final
     * address.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected fun initView() {

        val webSettings = requireView().findViewById<WebView>(ResourceIds.webview).settings
        webSettings.loadsImagesAutomatically = true
        webSettings.saveFormData = false
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent.
            webSettings.textZoom = 100
        }
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.allowFileAccess = true

        webSettings.databaseEnabled = true
        // A private app directory named "database" holds the geolocation database.
        val appCacheDir: File = mActivity.applicationContext.getDir("database", Context.MODE_PRIVATE)

        webSettings.setGeolocationDatabasePath(appCacheDir.path)

        webSettings.setGeolocationEnabled(true)

        webSettings.domStorageEnabled = true

        // A private app directory named "cache" backs the application cache enabled below.
        val appCachePath = mActivity.applicationContext.getDir("cache", Context.MODE_PRIVATE)
        webSettings.setAppCachePath(appCachePath.path)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        webSettings.setAppCacheEnabled(true)

        requireView().findViewById<WebView>(ResourceIds.webview).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                requireView().findViewById<WebView>(ResourceIds.webview).overScrollMode = View.OVER_SCROLL_NEVER
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A plain WebViewClient makes followed links load in this WebView rather than being handed
        // to another app.
        requireView().findViewById<WebView>(ResourceIds.webview).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(ResourceIds.webview).loadUrl(url)
    }
}
