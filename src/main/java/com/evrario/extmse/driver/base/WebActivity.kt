/*
 * Shows a web page from the url extra in a WebView under a title bar whose back button closes it.
 * It clears cache and history, turns on JavaScript, tracks load progress in a bar and appends a
 * language tag to the user agent based on the app's label. WebActivity.start is the entry point
 * that passes the url.
 */
package com.evrario.extmse.driver.base

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrario.extmse.driver.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseTitleActivity() {

    // Reads the app label from its string resource. Any failure yields an empty name, which later
    // selects the zh-HK language tag.
    private fun getAppName(): String {
        var appName: String

        try {
            val packageManager = packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val labelRes = packageInfo.applicationInfo.labelRes
            appName = resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            appName = ""
        }

        return appName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity does not restore the page; it goes to the home screen and closes
        // instead.
        if (null != savedInstanceState) {
            goHomeActivity()
            finish()
            return
        }
        setContentLayoutRes(R.layout.activity_web)
        titleView.setTitle(resources.getString(R.string.instructions))
        titleView.setLeftClickListener(View.OnClickListener { view ->
            finish()
            UatuViewTrackingManager.trackViewOnClick(view)
        })
        val intent = intent
        // A missing extra loads an empty url.
        val url = intent?.getStringExtra("url") ?: ""
        webview.clearCache(true)
        webview.clearHistory()

        webview.settings.javaScriptEnabled = true
        val userAgent = webview.settings.userAgentString
        webview.webViewClient = WebViewClient()
        webview.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // The bar is hidden once loading reaches 100.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }
        }
        // Remote debugging of page contents is enabled only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val appName = getAppName()
        // Checked in order: an English label gives intl-lang=en, a Chinese label gives zh-CN, and
        // every other label, including an empty one, gives zh-HK.
        if (appName.contains("Fengyun")) {
            webview.settings.userAgentString = "$userAgent intl-lang=en(lang)"
        } else if (appName.contains("丰运")) {
            webview.settings.userAgentString = "$userAgent intl-lang=zh-CN(lang)"
        } else {
            webview.settings.userAgentString = "$userAgent intl-lang=zh-HK(lang)"
        }

        webview.loadUrl(url)

    }


    companion object {
        fun start(context: Context, url: String) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.putExtra("url", url)
            intent.setClass(context, WebActivity::class.java)
            context.startActivity(intent)
        }
    }

}
