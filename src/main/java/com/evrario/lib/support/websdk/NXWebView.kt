/*
 * A WebView set up for a JavaScript bridge. Its init applies web settings, removes some default
 * interfaces and configures cookies. It then installs SFWebViewClient and SFWebChromeClient, which
 * share one BridgeAction, and applies the scheme and script file name. The clients call back
 * through bridgeAction to inject the bridge script from assets, to signal readiness, and to
 * forward console messages and intercepted URLs to the registered OnBridgeEventListener.
 * Native-to-page messages are javascript: URLs that call window.SFAppBridge functions, mostly with
 * a Base64 payload, and they are run on the main thread. Bridge data must be set before the page
 * signals readiness, because it is read only then.
 */
package com.evrario.lib.support.websdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrario.lib.support.websdk.bridge.BridgeAction
import com.evrario.lib.support.websdk.bridge.BridgeBaseData
import com.evrario.lib.support.websdk.bridge.BridgeSettings
import com.evrario.lib.support.websdk.bridge.HybridAPI
import com.evrario.lib.support.websdk.bridge.OnBridgeEventListener
import com.evrario.lib.support.websdk.client.SFWebChromeClient
import com.evrario.lib.support.websdk.client.SFWebViewClient
import com.evrario.lib.support.websdk.model.ResponseModel
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.utils.Base64Utils
import com.evrario.lib.support.websdk.utils.WMBridgeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class NXWebView @JvmOverloads constructor(
    context: Context,
    scheme: String = "",
    jsFileName: String = "",
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var mOnBridgeEventListener: OnBridgeEventListener? = null
    /**
     * These are declared above init, so they are already set when updateWebSettings reads them; in
     * decimal they are 8, 8, 16 and 13.
     */
    private val minimumFontSize = 0x8
    private val minimumLogicalFontSize = 0x8
    private val defaultFontSize = 0x10
    private val defaultFixedFontSize = 0xd

    internal val bridgeSettings = BridgeSettings()
    private var bridgeBaseData = BridgeBaseData()

    /**
     * Created on first use inside init, and it reads bridgeSettings on every call, so a scheme
     * changed later is still picked up.
     */
    private val bridgeAction by lazy {
        object : BridgeAction {
            override fun onBridgeScheme(): String = bridgeSettings.bridgeScheme

            override fun onBridgeReady() = notifyBridgeReady()

            override fun onInjectJS() = injectJS()

            override fun onInterceptConsole(consoleMessage: ConsoleMessage) {
                this@NXWebView.interceptConsole(consoleMessage)
            }

            override fun onInterceptUrl(url: String) {
                this@NXWebView.interceptUrl(url)
            }

        }
    }

    init {
        updateWebSettings()
        initOthers()
        updateCookieManager()
        // Both clients share this bridgeAction. customWebChromeClient skips wiring it, whereas
        // updateWebChromeClient wires it.
        webViewClient = SFWebViewClient(bridgeAction)
        webChromeClient = SFWebChromeClient().apply {
            updateBridgeAction(bridgeAction)
        }
        // The constructor defaults pass empty strings here when no scheme or file name is given.
        setBridgeSettings(scheme, jsFileName)
    }

    /**
     * Wraps the result in ResponseModel and serializes it with the shared Gson into a JSON string
     * of status and result.
     */
    private fun <T> createNotifyData(status: Int, result: T): String {
        val gson = WebPluginManager.gson
        val notifyData = ResponseModel(status, result)
        return gson.toJson(notifyData)
    }

    /**
     * Kotlin picks this overload over the generic one when the argument is statically a
     * JSONObject. A failed put is only logged, and the partly filled object is still returned.
     */
    private fun createNotifyData(status: Int, result: JSONObject): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("status", status)
            jsonObject.put("result", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    private fun evaluateJavascript(url: String) {
        // Always run on the main thread, whichever thread the caller is on
        MainScope().launch(Dispatchers.Main) {
            when {
                // The two-argument call resolves to WebView's own evaluateJavascript, not this
                // private one. Below API 19 the javascript: URL is loaded instead.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> evaluateJavascript(url) {}
                else -> loadUrl(url)
            }
        }
    }


    private fun initOthers() {
        // Removing these named interfaces keeps them out of reach of page scripts.
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")

        // Downloads go to whatever app handles ACTION_VIEW for the URL; if none can, the exception
        // is printed and the download is dropped.
        setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun injectJS() {
        Log.e("开始注入JS", "" + System.currentTimeMillis() / 1000)
        // The script is cached in the companion for all instances and is reread only when the
        // cache is empty or the file name changed. For example, if one view used a.js and another
        // now uses b.js, the asset is read again and the cache then holds b.js.
        if (bridgeJSContent.isNullOrEmpty() || bridgeJSFileName != bridgeSettings.bridgeJSFileName) {
            bridgeJSContent = WMBridgeUtil.readFromAssert(
                bridgeSettings.bridgeJSFileName,
                context
            )
            bridgeJSFileName = bridgeSettings.bridgeJSFileName
        }
        if (bridgeJSContent.isNullOrEmpty()) {
            // An unreadable or empty asset throws out of onInjectJS into the calling client.
            throw(Exception("注入JS失败"))
        }
        Log.e("注入JS完成", "" + System.currentTimeMillis() / 1000)
        evaluateJavascript("javascript:$bridgeJSContent")
    }

    internal fun interceptConsole(consoleMessage: ConsoleMessage?) {
        mOnBridgeEventListener?.onReceiveConsole(consoleMessage)
    }

    internal fun interceptUrl(url: String?) {
        // Null or empty URLs never reach the listener.
        if (!TextUtils.isEmpty(url)) {
            mOnBridgeEventListener?.onReceiveMessage(url)
        }
    }

    internal fun notifyBridgeReady() {

        // Runs in this order: scheme, then init data, then ready event, and the native listener
        // last. The scheme is placed unescaped between single quotes, so it must not contain a
        // single quote.
        evaluateJavascript("javascript:window.SFAppBridge.setScheme('${bridgeSettings.bridgeScheme}')")
        val initJson = bridgeBaseData.initData.toString()
        evaluateJavascript("javascript:window.SFAppBridge.initData('${Base64Utils.encode(initJson, Base64.NO_WRAP)}')")
        // With empty page data, initReadyEvent is called with no argument.
        if (bridgeBaseData.pageData.isNotEmpty())
            evaluateJavascript("javascript:window.SFAppBridge.initReadyEvent('${Base64Utils.encode(bridgeBaseData.pageData, Base64.NO_WRAP)}')")
        else
            evaluateJavascript("javascript:window.SFAppBridge.initReadyEvent()")

        // Each script is launched as a coroutine, so this listener call can run before those
        // scripts execute.
        mOnBridgeEventListener?.onBridgeReady()
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun updateCookieManager() {
        // Any failure here is only printed, so the view still builds without cookie setup.
        try {
            // 初始化Cookie信息
            val instance = CookieSyncManager.createInstance(context)
            instance.sync()
            // 允许Cookie
            try {
                // This has its own try, so its failure does not skip the third-party cookie
                // setting below.
                CookieManager.setAcceptFileSchemeCookies(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 允许第三方Cookie，针对5.0及以上
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    private fun updateWebSettings() {
        // The HybridAPI object becomes visible to pages as window.HybridAPI.
        addJavascriptInterface(HybridAPI, "HybridAPI")
        // Remote WebView debugging is switched on only for debuggable app builds.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        settings.run {
            loadsImagesAutomatically = true
            saveFormData = false
            javaScriptEnabled = true
            // The prefix goes in front of the default agent string, so pages can detect this
            // container from the user agent.
            userAgentString = "SFHybrid-android-" + this.userAgentString

            minimumFontSize = this@NXWebView.minimumFontSize
            minimumLogicalFontSize = this@NXWebView.minimumLogicalFontSize
            defaultFontSize = this@NXWebView.defaultFontSize
            defaultFixedFontSize = this@NXWebView.defaultFixedFontSize

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                textZoom = 100
            }
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

            allowFileAccess = true
            setDatabaseEnabled(true)
            // The private database directory is reused as the geolocation database path.
            val editorPathDir = context.applicationContext.getDir("database", Context.MODE_PRIVATE)
            setGeolocationDatabasePath(editorPathDir.path)
            setGeolocationEnabled(true)
            domStorageEnabled = true
            val appCacheDir = context.applicationContext.getDir("cache", Context.MODE_PRIVATE)
            setAppCachePath(appCacheDir.path)
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCacheEnabled(true)
        }

        // 兼容5.0以上HTTP和HTTPS混合模式 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets HTTPS pages load some HTTP sub-resources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            Log.d("webPlugin", "webview混合模式开启")
        }

        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun customWebChromeClient(webChromeClient: WebChromeClient) {
        setWebChromeClient(webChromeClient)
    }

    fun customWebViewClient(webViewClient: WebViewClient) {
        setWebViewClient(webViewClient)
    }

    /**
     * The callback name is escaped and double-quoted by JSONObject.quote. The payload is Base64
     * between single quotes, which works because Base64 output has no quote characters. For
     * example, callback cb1 with status 0 becomes notify("cb1",'<Base64 of
     * {"status":0,"result":...}>'). Errors are printed, not thrown.
     */
    fun <T> invokeCallback(callback: String, status: Int, result: T) {
        try {
            val data = createNotifyData(status, result)
            val url = "javascript:window.SFAppBridge.notify(${JSONObject.quote(callback)},'${
                Base64Utils.encode(
                    data,
                    Base64.NO_WRAP
                )
            }')"
            evaluateJavascript(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The status is fixed at 0 for listener notifications.
     */
    fun <T> notifyListener(name: String, result: T) {
        try {
            val data = createNotifyData(0, result)
            val url = "javascript:window.SFAppBridge.notifyListener(${JSONObject.quote(name)},'${
                Base64Utils.encode(data, Base64.NO_WRAP)
            }')"
            evaluateJavascript(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The string is Base64-encoded as given, with no status wrapping and no error catching.
     */
    fun notifyListener(listenerName: String, jsonString: String) {
        val command =
            "javascript:window.SFAppBridge.notifyListener(${JSONObject.quote(listenerName)},'${Base64Utils.encode(jsonString, Base64.NO_WRAP)}')"
        evaluateJavascript(command)
    }

    /**
     * Delegates to onDestroy.
     */
    fun onDestory() {
        onDestroy()
    }

    fun onDestroy() {
        // Child views are removed before destroy releases the WebView.
        removeAllViews()
        destroy()
    }

    fun registerOnBridgeEventListener(listener: OnBridgeEventListener) {
        mOnBridgeEventListener = listener
    }

    /**
     * These responseTo overloads only forward to the matching sendMessage.
     */
    fun responseTo(callback: String, status: Int, result: JSONObject) {
        sendMessage(callback, status, result)
    }

    fun responseTo(callback: String, data: String) {
        sendMessage(callback, data)
    }

    fun sendMessage(callback: String, status: Int, result: JSONObject) {
        try {
            val data = createNotifyData(status, result).toString()
            val url = "javascript:window.SFAppBridge.notify(${JSONObject.quote(callback)},'${
                Base64Utils.encode(data, Base64.NO_WRAP)
            }')"
            evaluateJavascript(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendMessage(callback: String, data: String) {
        // The data goes as a quoted JavaScript string rather than Base64, through
        // notifyWithoutParse.
        val url = "javascript:window.SFAppBridge.notifyWithoutParse(${JSONObject.quote(callback)},${JSONObject.quote(data)})"
        evaluateJavascript(url)
    }

    fun setBridgeData(jsonObject: JSONObject, pageDataJson: String) {
        updateBridgeData(jsonObject, pageDataJson)
    }

    fun setBridgeSettings(scheme: String, jsFileName: String) {
        updateBridgeSettings(scheme, jsFileName)
    }

    fun updateBridgeData(jsonObject: JSONObject, pageDataJson: String) {
        // Replaces both values at once; notifyBridgeReady reads them only when the bridge becomes
        // ready.
        bridgeBaseData = BridgeBaseData(jsonObject, pageDataJson)
    }

    fun updateBridgeSettings(scheme: String, jsFileName: String) {
        // This chain changes the shared bridgeSettings, which bridgeAction and injectJS read
        // later.
        bridgeSettings.scheme(scheme).jsFileName(jsFileName)
    }

    /**
     * The type parameter named WebChromeClient hides Android's class here and is bounded by
     * SFWebChromeClient. The client gets bridgeAction before it is installed.
     */
    fun <WebChromeClient : SFWebChromeClient> updateWebChromeClient(webChromeClient: WebChromeClient) {
        webChromeClient.updateBridgeAction(bridgeAction)
        setWebChromeClient(webChromeClient)
    }

    companion object {
        /**
         * Shared by every instance and public, so it can be preset before injectJS reads the
         * asset.
         */
        var bridgeJSContent: String? = null
        private var bridgeJSFileName: String? = null
    }

}
