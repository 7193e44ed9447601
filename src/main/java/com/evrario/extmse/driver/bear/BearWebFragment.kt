/*
 * Hosts the plugin's web page and answers four custom bridge actions: scan, ensurePrint,
 * connectTemperatureDevice and uploadTemperatureData. Each handler replies through
 * webView.invokeCallback with the page's callback id, a code (0 for success, otherwise non-zero)
 * and a result object. Scanning and printing are delegated to the lambdas supplied by the host
 * fragment. Temperature upload needs TemperatureDeviceManager.cachedModel to be present. A
 * USB-detach receiver registered on the application context clears that cache and notifies the
 * page, and onDestroyView unregisters it.
 */
package com.evrario.extmse.driver.bear

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Bundle
import app.base.BaseApplication
import com.google.gson.JsonObject
import com.evrario.extmse.driver.cold.TemperatureDeviceManager
import com.evrario.extmse.driver.cold.task.BatchUploadOfflineTemperatureTask
import com.evrario.extmse.driver.cold.task.TemperatureData
import com.evrario.extmse.driver.model.BearPrintModel
import com.evrario.extmse.driver.model.BearPrintResultModel
import com.evrario.extmse.driver.model.BearScanResultModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.WebFragment
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.network2.convert.gsonadapter.GsonProvider

class BearWebFragment(
    private val appPrintCall: (List<String>, (Boolean) -> Unit) -> Unit,
    private val appScanCall: ((String) -> Unit) -> Unit,
) : WebFragment() {
    /**
     * 打印接口
     */
    private fun handleEnsurePrint(webTaskModel: WebTaskModel) {
        val gson = GsonProvider.gson
        // Params are serialized back to a string and parsed by Gson; null params give a null
        // model, so the list below is null too.
        val bearPrint: BearPrintModel? = gson.fromJson(webTaskModel.params?.toString(), BearPrintModel::class.java)
        val list = bearPrint?.base64PicList
        // A missing callback id becomes an empty string, so the reply is still sent instead of
        // skipped.
        val callback = webTaskModel.callBack ?: ""
        // Null params, a missing list or an empty list all reply -1 with the empty-data message,
        // and appPrintCall is not invoked.
        if (list.isNullOrEmpty()) {
            return webView.invokeCallback(callback, -1, BearPrintResultModel("打印数据为空"))
        }
        list.let {
            val array = ArrayList(it)
            if (array.isNotEmpty()) {
                // This result lambda can run several times, once per decoded image, and each run
                // sends its own reply to the same callback id.
                appPrintCall.invoke(array) {
                    val callback = webTaskModel.callBack ?: ""
                    if (it != false) {
                        webView.invokeCallback(
                            callback,
                            0,
                            BearPrintResultModel(
                                "打印成功"
                            )
                        )
                    } else {
                        webView.invokeCallback(
                            callback,
                            -1,
                            BearScanResultModel("打印失败")
                        )
                    }
                }
            } else {
                webView.invokeCallback(callback, -1, BearPrintResultModel("打印数据解析失败"))
            }
        }
    }

    override fun handleCustomWebSDKAction(webTaskModel: WebTaskModel) {
        // Action names not listed here fall through without any reply to the page.
        when (webTaskModel.action) {
            "scan" -> {
                // An empty scan result or a missing callback id means the page gets no reply at
                // all.
                appScanCall.invoke {
                    if (it.isNotEmpty()) {
                        val callback = webTaskModel.callBack
                        if (!callback.isNullOrEmpty()) {
                            webView.invokeCallback(callback, 0, BearScanResultModel(it))
                        }
                    }
                }
                return
            }

            "ensurePrint" -> {
                handleEnsurePrint(webTaskModel)
                return
            }

            "connectTemperatureDevice" -> {
                connectTemperature(webTaskModel)
                return
            }

            "uploadTemperatureData" -> {
                uploadTemperature(webTaskModel)
                return
            }
        }
    }

    private fun connectTemperature(webTaskModel: WebTaskModel) {
        TemperatureDeviceManager.startRequest(
            callback = object : TemperatureDeviceManager.PageDataCallback {
                // The manager's error code is used as the callback code, and its text goes under
                // "message".
                override fun onError(error: Int, errorMsg: String) {
                    val callback = webTaskModel.callBack ?: ""
                    webView.invokeCallback(callback, error, JsonObject().apply {
                        addProperty("message", errorMsg)
                    })
                }

                override fun onSuccess(data: TemperatureDeviceManager.TemperatureDataModel) {
                    val callback = webTaskModel.callBack ?: ""
                    // On success the page receives an empty object; the data argument is not
                    // forwarded.
                    webView.invokeCallback(callback, 0, JsonObject())
                }

                // Log messages from the manager are dropped.
                override fun log(msg: String) {

                }
            },
        )
    }

    private fun uploadTemperature(webTaskModel: WebTaskModel) {
        val cache = TemperatureDeviceManager.cachedModel
        // Without a cached reading, the page gets -1 and no upload task is started.
        if (cache == null) {
            val callback = webTaskModel.callBack ?: ""
            webView.invokeCallback(
                callback,
                -1,
                JsonObject().apply {
                    addProperty("message", "请先读取温度表数据，再进行上传")
                }
            )
            return
        }

        // A missing waybillNo is sent as an empty string.
        val waybillNo = webTaskModel.params?.getString("waybillNo") ?: ""
        // The task runs through MultiThreadManager, bound to this fragment, and the block receives
        // the finished operation as op.
        MultiThreadManager.with(this@BearWebFragment).execute(
            BatchUploadOfflineTemperatureTask.BatchParams(
                waybillNo = waybillNo,
                deviceCode = cache.deviceCode,
                vendorCode = cache.vendorCode,
                dataList = cache.list
            ),
            BatchUploadOfflineTemperatureTask::class.java
        ) { op ->
            if (op.response?.errno == 0) {
                val callback = webTaskModel.callBack ?: ""
                webView.invokeCallback(
                    callback,
                    0,
                    JsonObject().apply {
                        addProperty("deviceCode", cache.deviceCode)
                        addProperty("vendorCode", cache.vendorCode)
                        addProperty("assetCode", op.response?.data?.assetCode ?: "")
                    }
                )
            } else {
                // Code choice: a null response gives -1; otherwise errno is used, falling back to
                // -1 if it is null, so errno 5 gives 5. The message falls back to a fixed retry
                // text when there is no errmsg.
                val callback = webTaskModel.callBack ?: ""
                webView.invokeCallback(
                    callback,
                    if (op.response != null) op.response?.errno ?: -1 else -1,
                    JsonObject().apply {
                        addProperty("message", op.response?.errmsg ?: "网络请求失败，请重试")
                        addProperty("deviceCode", cache.deviceCode)
                        addProperty("vendorCode", cache.vendorCode)
                    }
                )
            }
        }
    }

    private var usbReceiver: UsbDetachReceiver? = null

    override fun loadUrl(webView: NXWebView) {
        // Both values come from the Bundle that BearPluginFragment shares with this fragment;
        // missing keys become empty strings.
        val pageName = arguments?.getString("PageName") ?: ""
        val pageData = arguments?.getString("PageData") ?: ""
        NXWebManager.openPlugin(
            context = requireContext(),
            webView = webView,
            pluginId = "com.evrario.plugin.fengyun",
            pageName = pageName,
        ) { rootUrl ->
            if (pageName == "reportGeneration") {
                // For example, pageData "42" loads "<rootUrl>?task_id=42"; for other page names
                // this block loads nothing.
                webView.loadUrl("$rootUrl?task_id=$pageData")
                registerUsbReceiver()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering at creation watches for detaches on every page; the guard in
        // registerUsbReceiver stops loadUrl's call from registering a second receiver.
        registerUsbReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters on the same application instance used for registration, and clears the field
        // so a later registerUsbReceiver call can register again.
        usbReceiver?.let { BaseApplication.getInstance().unregisterReceiver(it) }
        usbReceiver = null
    }

    // 温度设备拔出时清除缓存并通知网页
    private inner class UsbDetachReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The cache is cleared before the page is told, so an upload requested after the
            // notice gets the no-data reply.
            TemperatureDeviceManager.clearCache()
            webView.notifyListener("temperatureDeviceDetached", "")
        }
    }

    private fun registerUsbReceiver() {
        // One receiver at most: repeated calls keep the existing registration.
        if (usbReceiver != null) return
        usbReceiver = UsbDetachReceiver()
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        BaseApplication.getInstance().registerReceiver(usbReceiver, filter)
    }
}
