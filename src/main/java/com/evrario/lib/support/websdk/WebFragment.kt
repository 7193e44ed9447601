/*
 * Hosts a page in an NXWebView and carries out native actions the page requests through bridge
 * URLs. The web view comes from NXWebManager and is given a chrome client, a bridge script and
 * start-up data such as status bar height and device id. Bridge URLs arrive two ways: from the
 * view's bridge listener, or from the global HybridAPI.delegate, which the fragment installs in
 * onViewCreated and clears in onDestroyView. Both routes parse the action, params and callback
 * query values into a WebTaskModel, and handleWebSDK dispatches it on lifecycleScope. Replies go
 * back by callback name through sendMessage or invokeCallback. Back presses walk the web history
 * first, then fall through to the activity.
 */
package com.evrario.lib.support.websdk

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.evrario.lib.nxdesign.dialog.ButtonAction
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.support.websdk.bridge.HybridAPI
import com.evrario.lib.support.websdk.bridge.OnBridgeEventListener
import com.evrario.lib.support.websdk.client.SFWebChromeClient
import com.evrario.lib.support.websdk.exception.SaveImageException
import com.evrario.lib.support.websdk.exception.getStringOrNull
import com.evrario.lib.support.websdk.model.BoolEnum
import com.evrario.lib.support.websdk.model.CheckNotificationSettingResponseModel
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.lib.support.websdk.network.cookie.setCookie
import com.evrario.lib.support.websdk.task.WebRequestTask
import com.evrario.lib.support.websdk.utils.SaveImageUtil

import app.base.BaseApplication
import app.extensions.Router2
import app.extensions.getCuid
import app.extensions.getScreenHeight
import app.extensions.getScreenWidth
import app.extensions.getStatusBarHeight
import app.extensions.navigate
import app.extensions.wrapActivity
import app.extensions.wrapContext
import app.permission.PermissionRequester
import app.toast.ToastFacade

import com.solrodor.mapsdk.location.LocationCallback
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.SFLocationErrorEnum
import com.solrodor.mapsdk.location.SFLocationManager

import kotlinx.coroutines.launch

import okhttp3.Cookie
import okhttp3.HttpUrl

import org.json.JSONObject

/**
 * Subclasses supply loadUrl to start the page and handleCustomWebSDKAction for any action the
 * built-in dispatch does not recognise.
 */
abstract class WebFragment : Fragment(), INXWebPageAction {
    /**
     * Assigned in initWebView and replaceWebView, so reading it before the first onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var webView: NXWebView

    companion object {
        /**
         * Query parameter names that handHybridUrl reads from every bridge URL.
         */
        private const val KEY_ACTION = "action"
        private const val KEY_PARAM = "params"
        private const val KEY_CALLBACK = "callback"

        /**
         * Keys of the JSON object handed to the page as bridge data in newWebView.
         */
        private const val KEY_DEVICE_ID = "cuid"
        private const val KEY_STATUS_BAR_HEIGHT = "statusBarHeight"
        private const val KEY_SCREEN_SAFE_BOTTOM = "screenSafeBottom"
        /**
         * Prepended to page-supplied keys so the string cache and the incremental JSON cache
         * occupy separate key spaces in Repository; a page key "user" is stored as one of these
         * prefixes followed by "user".
         */
        private const val KEY_PREFIX_STRING_CACHE = "__WEBSDK_CACHE_STRING__"
        private const val KEY_PREFIX_CACHE_INCREMENTAL_JSON = "__WEBSDK_CACHE_JSON__"
    }

    /**
     * Kept after onDestroyView so onCreateView hands back the same layout, and the web view inside
     * it, when the fragment's view is recreated.
     */
    private var cacheView: View? = null

    /**
     * When true, initWebView and replaceWebView attach a web view without calling loadUrl.
     */
    private var loaded = false

    /**
     * Set when the first web view is attached; because cacheView is reused, onViewCreated can run
     * again on a container that already holds the web view, and this stops a second one being
     * added.
     */
    private var flag = false

    /**
     * Held as one instance so onDestroyView can compare identity with HybridAPI.delegate.
     */
    private val hybridDelegate: (String) -> Unit = { handHybridUrl(it) }

    /**
     * Called with the newly attached web view from initWebView and replaceWebView.
     */
    abstract fun loadUrl(webView: NXWebView)

    /**
     * Lazy, so every web view this fragment creates shares one chrome client; it answers page
     * geolocation prompts with a runtime request for fine location.
     */
    private val webChromeClient by lazy {
        object : SFWebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                val permissionRequiredArray = arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION)

                PermissionRequester.requestPermissions(
                    requireActivity() as AppCompatActivity,
                    permissionRequiredArray
                ) { permissionResult ->
                    val isGranted = permissionRequiredArray.any { it in permissionResult.granted }

                    // allow and retain both follow the grant, so the web view keeps a granted
                    // origin for later prompts and does not keep a denial.
                    callback?.invoke(
                        /* origin = */
                        origin,
                        /* allow = */
                        isGranted,
                        /* retain = */
                        isGranted
                    )
                }
            }
        }
    }

    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    Log.e("WebFragment", "WebView回退了")
                    webView.goBack()
                } else {
                    Log.e("WebFragment", "WebView不能回退了")
                    // Disabling first keeps the re-dispatched back press from reaching this
                    // callback again and looping; re-enabling afterwards lets later presses walk
                    // the web history again.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to the fragment's lifecycle, so the callback is active only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.lib_websdk_fragment_web, container, false)
        }
        return cacheView!!
    }

    override fun onDestroyView() {
        // Cleared only if the delegate is still this fragment's; if another fragment has installed
        // its own delegate since, that one is left in place.
        if (HybridAPI.delegate === hybridDelegate) {
            HybridAPI.delegate = {}
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()

        // Set on every view creation, so the fragment whose view was created most recently
        // receives HybridAPI messages.
        HybridAPI.delegate = hybridDelegate
    }

    private fun initWebView() {
        if (flag) {
            return
        }

        flag = true

        webView = newWebView()

        requireView()
            .findViewById<LinearLayout>(R.id.containerLl)
            .addView(
                webView,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

        if (!loaded) {
            loadUrl(webView)
        }
    }

    /**
     * Detaches the current web view from the container and attaches a fresh one from newWebView,
     * loading the page again unless loaded is set. Needs the fragment's view to exist, since
     * requireView throws otherwise.
     */
    fun replaceWebView() {
        requireView()
            .findViewById<LinearLayout>(R.id.containerLl)
            .removeView(webView)

        webView = newWebView()

        requireView()
            .findViewById<LinearLayout>(R.id.containerLl)
            .addView(
                webView,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

        if (!loaded) {
            loadUrl(webView)
        }
    }

    /**
     * Fetches a web view for this context from NXWebManager and configures it. The bridge listener
     * routes each message from the page into handReceivedUrl, the same path the HybridAPI delegate
     * uses.
     */
    private fun newWebView(): NXWebView {
        val nxWebView = requireContext().run {
            NXWebManager.acquireNXWebView(this)
        }
        nxWebView.updateWebChromeClient(webChromeClient)
        nxWebView.isFocusableInTouchMode = true
        nxWebView.updateBridgeSettings(NXWebManager.scheme, "sfappmin2.0.js")

        // For the safe-bottom value, a 1080x2340 screen gives 2340*9=21060 against 1080*16=17280,
        // so 34.0; a 1080x1920 screen gives 17280 on both sides and, because the test is strict,
        // 0.0.
        val bridgeData = JSONObject().apply {
            put(KEY_STATUS_BAR_HEIGHT, requireActivity().wrapActivity().getStatusBarHeight())
            put(KEY_DEVICE_ID, BaseApplication.instance.wrapContext().getCuid())
            // screens longer than 16:9 get a bottom safe inset
            put(
                KEY_SCREEN_SAFE_BOTTOM,
                if (requireActivity().wrapActivity().getScreenHeight() * 9.0 > requireActivity().wrapActivity().getScreenWidth() * 16.0) 34.0 else 0.0
            )
        }

        nxWebView.updateBridgeData(bridgeData, "")
        nxWebView.registerOnBridgeEventListener(object : OnBridgeEventListener {

            override fun onBridgeReady() {

            }

            override fun onReceiveConsole(consoleMessage: ConsoleMessage) {
                Log.e("bridge", "onReceiveConsole:${consoleMessage.message()}")
            }

            override fun onReceiveMessage(url: String) {
                handReceivedUrl(url)
            }
        })

        return nxWebView
    }

    /**
     * Accepts URLs like <scheme>://websdk?action=toast&params={"text":"hi"}&callback=cb and
     * silently ignores any URL that does not start with the scheme plus "://websdk". A missing or
     * empty params gives a null param. Params text that is not a JSON object makes the JSONObject
     * constructor throw; the catch below swallows it, so the action is dropped and no callback is
     * sent.
     */
    private fun handHybridUrl(url: String) {
        Log.d("webPlugin", "handReceivedUrl:$url")
        val httpUrl = Uri.parse(url)
        val action = httpUrl.getQueryParameter(KEY_ACTION)
        val callback = httpUrl.getQueryParameter(KEY_CALLBACK)
        val hybridUrl = "${NXWebManager.scheme}://websdk"

        if (url.startsWith(hybridUrl)) {
            try {
                val paramsString = httpUrl.getQueryParameter(KEY_PARAM)
                var param: JSONObject? = null

                if (!paramsString.isNullOrEmpty()) {
                    param = JSONObject(paramsString)
                }

                handleWebSDK(WebTaskModel(action, param, callback))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun handReceivedUrl(url: String) {
        handHybridUrl(url)
    }

    abstract fun handleCustomWebSDKAction(webTaskModel: WebTaskModel)
    /**
     * Runs the handler in lifecycleScope, on the main dispatcher, so handlers that touch views and
     * dialogs run on the main thread whichever thread delivered the message, and nothing runs once
     * the lifecycle is destroyed. A null or unknown action goes to handleCustomWebSDKAction;
     * "close" and "closePage" both end in this fragment's close().
     */
    override fun handleWebSDK(webTaskModel: WebTaskModel) {
        val pageHost = this
        lifecycleScope.launch {
            when (webTaskModel.action) {
                "readCache" -> readCache(webTaskModel)
                "writeCache" -> writeCache(webTaskModel)
                "checkNotificationSetting" -> checkNotificationSetting(webTaskModel)
                "toast" -> showToast(webTaskModel)
                "dialog" -> showDialog(webTaskModel)
                "requestLocation" -> requestLocationForOnce(webTaskModel)
                "openSettings" -> openSettings()
                "close" -> close()
                "browser" -> browser(webTaskModel)
                "call" -> call(webTaskModel)
                "saveImage" -> saveImage(webTaskModel)
                "closePage" -> pageHost.close()

                "readIncrementalJson" -> actionReadIncrementalJson(webTaskModel)
                "writeIncrementalJson" -> actionWriteIncrementalJson(webTaskModel)
                "removeIncrementalJson" -> actionRemoveIncrementalJson(webTaskModel)

                "sendRequest" -> actionSendRequest(webTaskModel)

                else ->
                    handleCustomWebSDKAction(webTaskModel)
            }
        }
    }

    /**
     * Always answers with code 0 and the stored object under "jsonValue", or an empty object if
     * nothing is stored. With null params nothing happens and no reply is sent. optString returns
     * an empty string for an absent "key".
     */
    private fun actionReadIncrementalJson(webTaskModel: WebTaskModel) =
        webTaskModel.params?.optString("key")?.run {
            val key = "$KEY_PREFIX_CACHE_INCREMENTAL_JSON$this"
            val callback = webTaskModel.callBack

            val jsonObject = Repository.read(key, JSONObject::class.java) ?: JSONObject()
            callbackSuccess(
                callback, 0, JSONObject().apply {
                    put("jsonValue", jsonObject)
                }
            )
        }

    /**
     * Merges only the top-level fields of jsonValue into the stored object and sends no reply.
     * Existing fields are overwritten and the rest are kept: stored {"a":1,"b":2} plus
     * {"b":3,"c":4} becomes {"a":1,"b":3,"c":4}.
     */
    private fun actionWriteIncrementalJson(webTaskModel: WebTaskModel) =
        webTaskModel.params?.optString("key")?.run {
            val key = "$KEY_PREFIX_CACHE_INCREMENTAL_JSON$this"
            // Null when jsonValue is absent or not an object; the stored object is then written
            // back unchanged, or as an empty object if none existed.
            val sourceJson = webTaskModel.params?.optJSONObject("jsonValue")
            val targetJson = Repository.read(key, JSONObject::class.java) ?: JSONObject()

            sourceJson?.keys()?.let { keys ->
                while (keys.hasNext()) {
                    val currentKey = keys.next()

                    targetJson.put(currentKey, sourceJson[currentKey])
                }
            }

            Repository.write(key, targetJson)
        }

    /**
     * With subKeys absent or empty, the whole entry is overwritten with an empty string. Otherwise
     * each listed field is dropped from the stored object: stored {"a":1,"b":2} with subKeys
     * ["a","z"] leaves {"b":2}, and the absent "z" is skipped. Both paths reply with code 0.
     */
    private fun actionRemoveIncrementalJson(webTaskModel: WebTaskModel) {
        webTaskModel.params?.optString("key")?.run {
            val key = "$KEY_PREFIX_CACHE_INCREMENTAL_JSON$this"
            val callback = webTaskModel.callBack
            val subKeyArray = webTaskModel.params?.optJSONArray("subKeys")

            if (subKeyArray?.length() ?: 0 == 0) {
                Repository.write(key, "")
                callbackSuccess(callback, 0, JSONObject())
                // Because run is inline, this returns from actionRemoveIncrementalJson itself,
                // skipping the field-removal path.
                return
            }

            val targetJson = Repository.read(key, JSONObject::class.java) ?: JSONObject()

            for (index in 0 until (subKeyArray?.length() ?: 0)) {
                val subKey = subKeyArray?.optString(index) ?: ""

                if (targetJson.has(subKey)) {
                    targetJson.remove(subKey)
                }
            }

            Repository.write(key, targetJson)

            callbackSuccess(
                callback, 0, JSONObject()
            )
        }
    }

    /**
     * Reads url, httpMethod (default GET), headers (a JSON string of a string map), httpBody and
     * contentType from params. Missing headers or headers that fail to parse become an empty map.
     * Cookies in the headers are stored before the request goes to WebTaskManager.
     */
    private fun actionSendRequest(webTaskModel: WebTaskModel) {
        val url = webTaskModel.params?.optString("url") ?: ""
        val httpMethod = webTaskModel.params?.optString("httpMethod", "GET") ?: "GET"
        val headers = try {
            GsonProvider.gson.fromJson<Map<String, String>>(
                webTaskModel.params?.optString("headers") ?: "",
                object : TypeToken<Map<String, String>>() {}.type
            ) ?: HashMap<String, String>()
        } catch (e: Exception) {
            HashMap<String, String>()
        }
        val httpBody = webTaskModel.params?.optString("httpBody") ?: ""
        val callback = webTaskModel.callBack ?: ""
        val contentType = webTaskModel.params?.optString("contentType") ?: ""
        val resultUrl = if (url.startsWith("http")) {
            url
        } else if (url.startsWith("//")) {
            "http:$url"
        } else "${NXWebManager.requestBaseApi}$url"

        // Each non-blank "name=value" part of the Cookie header is stored for the resolved host
        // with path "/". "a=1; b = 2" gives a=1 and b=2: names are trimmed and values lose all
        // spaces. A part with no "=" uses the whole part as both name and value, since
        // substringBefore and substringAfter return the original string when the delimiter is
        // missing.
        headers["Cookie"]?.split(";")?.filter {
            it.trim().isNotEmpty()
        }?.forEach {
            it.run {
                val domain = HttpUrl.parse(resultUrl)?.host() ?: ""
                val name = substringBefore("=").trim()
                val value = substringAfter("=").replace(" ", "").trim()

                val cookie = Cookie.Builder()
                    .domain(domain)
                    .path("/")
                    .name(name)
                    .value(value)
                    .build()

                setCookie(cookie)
            }
        }

        Log.d("webPlugin", "cookie present: ${!CookieManager.getInstance().getCookie(url).isNullOrEmpty()}")

        WebTaskManager.with(this)
            .execute(
                WebRequestTask.Params(
                    resultUrl,
                    httpMethod,
                    headers,
                    contentType,
                    httpBody
                ),
                WebRequestTask::class.java
            ) {
                // The reply code depends on NXWebManager.isCompatibilityModeRequest. In
                // compatibility mode a response object gets code 0 and a missing one gets code 1.
                // Otherwise the codes are reversed: 1 with a response and 0 without.
                it.totalResponseJsonObject?.run {
                    callbackSuccess(
                        callback, if (NXWebManager.isCompatibilityModeRequest) 0 else 1,
                        this
                    )
                } ?: run {
                    // A null result is sent as an empty object by callbackSuccess.
                    callbackSuccess(
                        callback = callback,
                        result = null,
                        code = if (NXWebManager.isCompatibilityModeRequest) 1 else 0
                    )
                }
            }
    }

    /**
     * Needs a "phone" string and dials through Router2.Dial only on Confirm. The dialog is
     * dismissed whatever the outcome. The page gets no reply.
     */
    private fun call(webTaskModel: WebTaskModel) {
        webTaskModel.params?.run {
            val phone = getStringOrNull("phone")

            phone?.run {
                DialogHelper.showConfirm(
                    requireActivity(),
                    "呼叫:$this"
                ) { rxDialogFragment, enumConfirmResult ->
                    rxDialogFragment.dismissAllowingStateLoss()
                    when (enumConfirmResult) {
                        ButtonAction.Confirm -> {
                            requireActivity().wrapActivity().navigate(Router2.Dial(this))
                        }
                        ButtonAction.Cancel -> {
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Opens the "url" string in an external browser when present; otherwise does nothing and sends
     * no reply.
     */
    private fun browser(webTaskModel: WebTaskModel) {
        webTaskModel.params?.run {
            val url = getStringOrNull("url")
            url?.run {
                startBrowser(this)
            }
        }
    }

    /**
     * Uses the same disable-and-re-enable sequence as backPressedCallback, so the press reaches
     * the activity instead of the web history; later presses still go to the web view first. Open
     * for subclasses.
     */
    open fun close() {
        backPressedCallback.isEnabled = false
        requireActivity().onBackPressed()
        backPressedCallback.isEnabled = true
    }

    private fun openSettings() {
        requireActivity().wrapActivity().navigate(Router2.AppSettings)
    }

    /**
     * Asks for fine location and then for a single fix. A fix replies code 0 with latitude and
     * longitude. A locate error or a denied permission replies code 1. JSONObject.put with a null
     * value removes the name, so the failure payload reaches the page as an empty object.
     */
    private fun requestLocationForOnce(webTaskModel: WebTaskModel) {
        val callback = webTaskModel.callBack
        val permissions = arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION)

        // Covers only exceptions thrown while starting the request, such as the cast failing when
        // the activity is not an AppCompatActivity, not those thrown later inside the result
        // callbacks.
        try {
            PermissionRequester.requestPermissions(
                requireActivity() as AppCompatActivity,
                permissions
            ) { permissionResult ->
                if (permissions.any { it in permissionResult.granted }) {
                    SFLocationManager.getInstance().requestSingleLocation(
                        object : LocationCallback {
                            override fun onReceivedLocation(location: SFLocation) {
                                callbackSuccess(
                                    callback = callback,
                                    result = JSONObject().apply {
                                        put("latitude", location.latitude)
                                        put("longitude", location.longitude)
                                    }
                                )
                            }

                            override fun onLocateError(type: SFLocationErrorEnum, msg: String) {
                                callbackSuccess(
                                    callback = callback,
                                    code = 1,
                                    result = JSONObject().apply {
                                        put("latitude", null)
                                        put("longitude", null)
                                    }
                                )
                            }
                        }
                    )
                } else {
                    callbackSuccess(
                        callback = callback,
                        code = 1,
                        result = JSONObject().apply {
                            put("latitude", null)
                            put("longitude", null)
                        }
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Duration is given in seconds and converted to milliseconds: 1.5 becomes 1500, and the
     * default 1.0 becomes 1000. Empty text shows nothing. No reply is sent.
     */
    private fun showToast(webTaskModel: WebTaskModel) {
        webTaskModel.params?.run {
            val duration = optDouble("duration", 1.0)
            val toast = optString("text")

            if (toast.isNotEmpty()) {
                ToastFacade.showWarning(toast, (duration * 1000).toInt())
            }
        }
    }

    /**
     * Shown only when title or content is non-empty. Each button is added only if its label is
     * non-empty, so the dialog has zero, one or two buttons. A click dismisses the dialog and
     * replies code 0 with "clicked" set to "cancel" or "confirm".
     */
    private fun showDialog(webTaskModel: WebTaskModel) {
        val callback = webTaskModel.callBack ?: ""
        val title = webTaskModel.params?.optString("title") ?: ""
        val content = webTaskModel.params?.optString("content") ?: ""
        val cancelText = webTaskModel.params?.optString("cancelBtnText") ?: ""
        val confirmText = webTaskModel.params?.optString("confirmBtnText") ?: ""

        if (title.isNotEmpty() || content.isNotEmpty()) {
            DialogHelper.createBuilder(requireActivity()).apply {
                setTitle(title)
                setMessage(content)

                if (cancelText.isNotEmpty()) {
                    addButton(
                        ButtonMessageWrapper(cancelText, ButtonStatus.Grey) {
                            it.dismissAllowingStateLoss()
                            webView.sendMessage(
                                callback, 0,
                                JSONObject(mapOf("clicked" to "cancel"))
                            )
                        }
                    )
                }

                if (confirmText.isNotEmpty()) {
                    addButton(
                        ButtonMessageWrapper(confirmText, ButtonStatus.Default) {
                            it.dismissAllowingStateLoss()
                            webView.sendMessage(
                                callback, 0,
                                JSONObject(mapOf("clicked" to "confirm"))
                            )
                        }
                    )
                }
            }.build().showDialog()
        }
    }

    /**
     * Needs a base64 "image" and a "name"; if either is missing or empty it replies -3 without
     * saving. After a save the reply is 0 on success, the errno of a SaveImageException, or -2 for
     * any other failure. Without a callback the save still runs but nothing is sent.
     */
    private fun saveImage(webTaskModel: WebTaskModel) {
        val imageBase64String = webTaskModel.params?.getStringOrNull("image")
        val imageName = webTaskModel.params?.getStringOrNull("name")
        val callback = webTaskModel.callBack

        if (imageBase64String.isNullOrEmpty()) {
            callback?.run {
                webView.invokeCallback(
                    callback,
                    -3,
                    JsonObject()
                )
            }

            return
        }

        if (imageName.isNullOrEmpty()) {
            callback?.run {
                webView.invokeCallback(
                    callback,
                    -3,
                    JsonObject()
                )
            }

            return
        }

        SaveImageUtil.save(
            this,
            imageBase64String,
            imageName
        ) { result ->

            callback?.run {
                val exception = result.exceptionOrNull()

                if (result.isSuccess) {
                    webView.invokeCallback(
                        callback,
                        0,
                        JsonObject()
                    )
                } else if (exception is SaveImageException) {
                    webView.invokeCallback(
                        callback,
                        exception.errno,
                        JsonObject()
                    )
                } else {
                    webView.invokeCallback(
                        callback,
                        -2,
                        JsonObject()
                    )
                }
            }
        }
    }

    /**
     * Enabled notifications reply code 0 with a model carrying BoolEnum.True; disabled ones reply
     * code 1 with null data.
     */
    private fun checkNotificationSetting(webTaskModel: WebTaskModel) {
        val callback = webTaskModel.callBack ?: ""
        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())

        if (notificationManagerCompat.areNotificationsEnabled()) {
            callbackSuccess(
                callback,
                CheckNotificationSettingResponseModel(BoolEnum.True)
            )
        } else {
            callbackFail(callback, 1)
        }
    }

    /**
     * Looks up the prefixed key first and falls back to the bare key. The reply always has code 0
     * and echoes "key". When no value is found, put with null leaves "value" out of the reply
     * entirely.
     */
    private fun readCache(webTaskModel: WebTaskModel) {
        val callback = webTaskModel.callBack

        webTaskModel.params?.getStringOrNull("key")?.run {
            val targetValue = Repository.read("${KEY_PREFIX_STRING_CACHE}${this}", String::class.java)
                ?: Repository.read(this, String::class.java)

            callbackSuccess(
                callback = callback,
                result = JSONObject().apply {
                    put("key", this@run)
                    put("value", targetValue)
                }
            )
        }
    }

    /**
     * Writes only under the prefixed key, so readCache finds it before any bare-key entry. A
     * missing "value" writes null. No reply is sent.
     */
    private fun writeCache(webTaskModel: WebTaskModel) {
        webTaskModel.params?.getStringOrNull("key")?.run {
            val cacheKey = "${KEY_PREFIX_STRING_CACHE}${this}"
            val cacheValue = webTaskModel.params?.getStringOrNull("value")

            Repository.write(cacheKey, cacheValue)
        }
    }

    /**
     * Checks that some activity can handle the view intent before opening a chooser; if none can,
     * it shows a warning toast instead.
     */
    private fun startBrowser(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)

        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } else {
            ToastFacade.showWarning("请前往应用市场安装浏览器")
        }
    }

    /**
     * Skips the reply when there is no callback name, and turns a null result into an empty object
     * before sending the message.
     */
    private fun callbackSuccess(callback: String?, code: Int = 0, result: JSONObject? = null) {
        if (callback.isNullOrEmpty()) {
            return
        }

        webView.sendMessage(callback, code, result ?: JSONObject())
    }

    /**
     * Sends typed data through invokeCallback with code fixed at 0. Calls using the named argument
     * result resolve to the JSONObject overload above, not this one.
     */
    private fun <T> callbackSuccess(
        callback: String?,
        data: T? = null,
    ) {
        if (callback.isNullOrEmpty()) {
            return
        }

        webView.invokeCallback(callback, 0, data)
    }

    /**
     * Sends the given code with null data through invokeCallback; does nothing when the callback
     * name is null or empty.
     */
    private fun callbackFail(callback: String?, code: Int) {
        if (callback.isNullOrEmpty()) {
            return
        }

        webView.invokeCallback(callback, code, null)
    }
}
