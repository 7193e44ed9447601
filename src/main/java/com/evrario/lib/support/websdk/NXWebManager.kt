/*
 * Configures a web SDK from a WebConfigModel, hands out reusable NXWebView instances, opens plugin
 * pages and forwards page-issued HTTP requests, while keeping plugin metadata fresh. init must run
 * first: it fills the lateinit fields, seeds the one-slot view pool, registers the activity
 * counter and starts a main-thread polling loop. Plugin opening tries a locally resolved URL, then
 * a download, then one metadata refresh and retry, reporting a URL or null through loadUrlBlock.
 * Every plugin-info refresh goes through updatePluginInfo, which shares requestTime as a throttle
 * across the poll, the foreground trigger and init.
 */
package com.evrario.lib.support.websdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.evrario.lib.support.websdk.model.UATUModel
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.lib.support.websdk.plugin.PluginInfoManager
import com.evrario.lib.support.websdk.plugin.SealedPluginDownloadResultStatus
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.plugin.WebPluginOpen
import com.evrario.lib.support.websdk.task.WebRequestTask
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.uelog.Uatu2CustomLog
import org.json.JSONObject
import java.util.Stack

/**
 * WebSDK管理类
 */
object NXWebManager {
    // 插件下载地址 平台 环境 机型的Base
    lateinit var pluginDownloadHost: String

    // 代理请求地址Base
    lateinit var proxyRequestHost: String

    // 一些需要在插件内部使用的数据
    lateinit var platfrom: String
    lateinit var appVersion: String

    // 是否是兼容模式
    // 指代Webview内部需要根据是否兼容降级的网络框架启动
    // 需要特别注意赋值，这个是全局的
    // 不同业务采用的网络框架不同，降级后使用不同的兼容网络框架
    internal var isCompatibilityModeRequest: Boolean = true

    // H5自动埋点js文件名
    var jsFileName: String = ""

    // NXWebSDK使用的Native和Js能力的scheme
    var scheme: String = ""

    // 业务网络对接请求的Baseurl
    internal lateinit var requestBaseApi: String

    // Application对象
    lateinit var instance: Application

    // 页面栈数
    private var activityCount: Int = 0

    // webview请求时间计时器
    private var requestTime: Long = 0

    /**
     * Minimum gap in milliseconds between two plugin-info requests in updatePluginInfo: 60000 ms
     * is 60 seconds.
     */
    private const val TIME_LIMIT = 60000

    /**
     * Bound to the main looper, so the polling runnable always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Poll interval: 60 * 3 * 1000 = 180000 ms, which is three minutes.
     */
    private const val pollingTime = 60 * 3 * 1_000L

    /**
     * Assigned only inside init, so startPolling or stopPolling before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var runnable: Runnable

    // 保持webview 复用池的大小
    private const val MAX_POOL_SIZE = 1

    /**
     * Holds prebuilt views, never more than MAX_POOL_SIZE, because createWebViewToCache checks the
     * size before pushing.
     */
    private val cachePool = Stack<NXWebView>()

    /**
     * Returns the pooled view rebased onto the caller's context, or builds a fresh one when the
     * pool is empty.
     */
    fun acquireNXWebView(context: Context): NXWebView {
        if (cachePool.isEmpty()) {
            Log.d("NXWEB", "创建了一个NXWebView")
            // A view built here is not pooled. Wrapping the context lets a pooled view later be
            // moved to another context.
            return NXWebView(context = MutableContextWrapper(context), scheme, jsFileName)
        }
        // The cast below holds because every NXWebView created in this object gets a
        // MutableContextWrapper.
        val nxWebView = cachePool.pop()
        (nxWebView.context as MutableContextWrapper).setBaseContext(context)
        // Refills the slot just emptied, using the application context so the waiting view holds
        // no Activity. With MAX_POOL_SIZE 1, the pool goes from 1 to 0 to 1.
        createWebViewToCache(context.applicationContext)
        return nxWebView
    }

    /**
     * Adds at most one view per call and only while below the cap, so repeated calls never grow
     * the pool past one.
     */
    fun createWebViewToCache(context: Context) {
        if (cachePool.size < MAX_POOL_SIZE) {
            cachePool.push(
                NXWebView(
                    context = MutableContextWrapper(context),
                    scheme,
                    jsFileName
                )
            )
        }
    }

    /**
     * Fields are assigned before the calls below because createWebViewToCache reads scheme and
     * jsFileName when it builds the view.
     */
    fun init(application: Application, urlModel: WebConfigModel) {
        this@NXWebManager.instance = application
        this@NXWebManager.platfrom = urlModel.platfrom
        this@NXWebManager.appVersion = urlModel.appVersion
        this@NXWebManager.pluginDownloadHost = urlModel.pluginDownloadHost
        this@NXWebManager.proxyRequestHost = urlModel.proxyRequestHost
        this@NXWebManager.isCompatibilityModeRequest = urlModel.isCompatibilityModeRequest
        // Falls back to a built-in script name when the config gives none.
        this@NXWebManager.jsFileName = urlModel.jsFileName ?: "sfappmin2.0.js"
        this@NXWebManager.scheme = urlModel.scheme
        this@NXWebManager.requestBaseApi = urlModel.requestBaseApi
        // 默认安装内置插件
        WebPluginManager.installPlugins(instance)
        // 初始化缓存池
        createWebViewToCache(instance)
        // 监听页面栈数
        registerActivityLifecycle()
        // 更新插件信息
        updatePluginInfo(instance)
        // 启动定时器，定时更新插件信息
        runnable = Runnable {
            // The runnable's first run comes right after the direct refresh in init, so the
            // 60-second throttle skips it. Each run then reschedules itself three minutes later.
            updatePluginInfo(instance)
            handler.postDelayed(runnable, pollingTime)
        }
        // Posts the runnable immediately. From then on it keeps itself alive by reposting.
        startPolling()
    }

    /**
     * 打开插件，要么显示提示，要么打开插件
     */
    fun openPlugin(
        context: Context,
        webView: NXWebView,
        pluginId: String,
        pageName: String,
        retryWhenNotFound: Boolean = true,
        loadUrlBlock: ((String?) -> Unit)?
    ) {
                // Registered before the URL lookup, so it exists whatever the outcome. It finds
                // the WebFragment hosting this view and calls replaceWebView. findFragment throws
                // when the view has no fragment, and that is swallowed.
                WebPluginManager.refreshStrategyMap[webView] = {
                    try {
                        FragmentManager.findFragment<WebFragment>(webView).replaceWebView()
                    } catch (e: Exception) {
                        //PASS
                    }
                }
        // 首先尝试拿到插件的Url
        val pluginUrlNormal = WebPluginOpen.getPluginOpenUrl(context, pluginId, pageName)
        // A non-empty local URL means the plugin is already usable. Otherwise the download path
        // decides the result.
        if (!pluginUrlNormal.isNullOrEmpty()) {
            // 拼接Url，然后打开插件
            loadUrlBlock?.invoke(pluginUrlNormal)
            // 获取到了数据，上传成功
            if (Uatu2.isInit() && Uatu2.isInit()) {
                // The logged list holds the plugin record, or is null when findPluginById finds
                // nothing.
                Uatu2.log(
                    Uatu2CustomLog(
                        UATUModel(
                            "openPlugin",
                            WebPluginManager.findPluginById(
                                pluginId
                            )?.run { arrayListOf(this) })
                    )
                )
            }
        } else {
            // The callback can report other plugin ids, so only results for pluginId are handled.
            WebPluginManager.downloadIfNeed(context, pluginId) { pId, pStatus, _ ->
                if (pId == pluginId) {
                    when (pStatus) {
                        SealedPluginDownloadResultStatus.Success -> {
                            // 成功下载，重新拼接Url
                            val pluginURLSingleDownload =
                                WebPluginOpen.getPluginOpenUrl(context, pluginId, pageName)
                            // The URL is resolved again after download. It can still be null, and
                            // it is passed on unchanged.
                            loadUrlBlock?.invoke(pluginURLSingleDownload)
                            // 成功下载，上传log
                            if (Uatu2.isInit()) {
                                Uatu2.log(
                                    Uatu2CustomLog(
                                        UATUModel(
                                            "openPlugin",
                                            WebPluginManager.findPluginById(
                                                pluginId
                                            )?.run { arrayListOf(this) })
                                    )
                                )
                            }
                        }
                        // Passing null is how callers learn to show the error state.
                        SealedPluginDownloadResultStatus.Failed -> {
                            // 下载失败，显示错误提示
                            loadUrlBlock?.invoke(null)
                            if (Uatu2.isInit()) {
                                Uatu2.log(
                                    Uatu2CustomLog(
                                        UATUModel(
                                            "openPluginError",
                                            WebPluginManager.findPluginById(
                                                pluginId
                                            )?.run { arrayListOf(this) })
                                    )
                                )
                            }
                        }
                        // loadUrlBlock is not called for this status.
                        SealedPluginDownloadResultStatus.Downloading -> {
                            // 下载中，不用做任何操作
                        }
                        SealedPluginDownloadResultStatus.NotFound -> {
                            // 第一次查询本地，显示未查询到下载中，再去找Web请求服务器
                            if (retryWhenNotFound) {
                                // Refreshes metadata, then calls openPlugin again with retry off.
                                // That caps it at one refresh per open: a second NotFound reaches
                                // the branch below and reports null.
                                updatePluginInfoWhenNotFound(context, webView, pluginId, pageName, loadUrlBlock)
                            } else {
                                // 查询到最新数据展示还是未找到，显示错误提示
                                loadUrlBlock?.invoke(null)
                                if (Uatu2.isInit()) {
                                    Uatu2.log(
                                        Uatu2CustomLog(
                                            UATUModel(
                                                "openPluginError",
                                                WebPluginManager.findPluginById(
                                                    pluginId
                                                )?.run { arrayListOf(this) })
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送Web请求
     */
    fun sendRequest(
        context: Context,
        webTaskModel: WebTaskModel,
        callBackIfNeed: (callBackId: String, status: Int, responseJsonObject: JSONObject?) -> Unit
    ) {
        // params may be null. Every field then falls back to an empty string or GET.
        val params = webTaskModel.params
        val url = params?.optString("url") ?: ""
        val method = params?.optString("httpMethod", "GET") ?: "GET"
        val headers =
            GsonProvider.gson.fromJson(params?.optString("headers") ?: "", Map::class.java) as? Map<String, String>
        val httpBody = params?.optString("httpBody") ?: ""
        // An empty callback id is still passed to callBackIfNeed.
        val callBackId = webTaskModel.callBack ?: ""
        // 请求类型：json/x-www-form-urlencoded
        val contentType = params?.optString("contentType") ?: ""

        // Absolute URLs pass unchanged, and "https" also matches here. A relative "/api/x" becomes
        // proxyRequestHost + "/api/x".
        val shouldRequestUrl = if (url.startsWith("http")) {
            url
        } else {
            proxyRequestHost + url
        }
        WebTaskManager.with(context)
            .execute(
                WebRequestTask.Params(
                    shouldRequestUrl,
                    method,
                    headers ?: mapOf(),
                    contentType,
                    httpBody
                ), WebRequestTask::class.java
            ) {
                // Status 1 carries the response JSON. Status 0 carries null when no response
                // object exists.
                it.totalResponseJsonObject
                    ?.run { callBackIfNeed.invoke(callBackId, 1, this) }
                    ?: kotlin.run { callBackIfNeed.invoke(callBackId, 0, null) }
            }
    }

    /**
     * Locks on the object, so the throttle check and the requestTime update cannot interleave
     * across threads.
     */
    @Synchronized
    fun updatePluginInfo(context: Context) {
        // 规则是两次请求间隔 TIME_LIMIT 毫秒
        if (System.currentTimeMillis() - requestTime < TIME_LIMIT) {
            // Example: a call at t=0 passes, t=30000 returns here, and t=60000 passes again.
            return
        }
        // The time is stamped before the request, so a failed request still blocks retries for 60
        // seconds. The empty-config check below reads the state from before this refresh.
        requestTime = System.currentTimeMillis()
        // 规则是第一次本地没有保存的时候，下载所有插件信息
        val shouldDownloadAllWhenNoConfig =
            PluginInfoManager.getPluginInfo()?.plugins.isNullOrEmpty()
        // 更新之后一次性下载所有新插件或者更新的插件
        PluginInfoManager.updatePluginInfo(context) { config, _, _ ->
            WebPluginManager.downloadPluginList(
                context,
                config?.plugins,
                shouldDownloadAllWhenNoConfig
            )
        }
    }

    /**
     * 只有在第一次查询显示未找到之后才会走到这个分支
     */
    @Synchronized
    private fun updatePluginInfoWhenNotFound(
        context: Context,
        webView: NXWebView,
        pluginId: String,
        pageName: String,
        loadUrlBlock: ((String?) -> Unit)?
    ) {
        // 更新插件信息之后重新打开插件，不再重试
        PluginInfoManager.updatePluginInfo(context) { _, _, _ ->
            openPlugin(context, webView, pluginId, pageName, false, loadUrlBlock)
        }

    }

    /**
     * Counts started activities. The 0 to 1 transition marks the app returning to the foreground.
     */
    private fun registerActivityLifecycle() {
        instance.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                if (activityCount == 0) {
                    // The foreground refresh is still subject to the 60-second throttle.
                    updatePluginInfo(instance)
                }
                activityCount++
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Stopping the last activity brings the count back to 0, which arms the next
                // foreground refresh.
                activityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}

        })
    }

    /**
     * Pending posts of the runnable are removed first, so a restart does not queue a second run
     * beside the existing one.
     */
    private fun startPolling() {
        stopPolling()
        handler.post(runnable)
    }

    private fun stopPolling() {
        handler.removeCallbacks(runnable)
    }

}
