/*
 * Hosts a plugin web page and bridges it to native features: window messages from the page reach a
 * JsObject registered as "Android", and web SDK actions go through handleCustomWebSDKAction to
 * print, scan and temperature-device handlers. Those handlers answer through
 * webView.invokeCallback with code 0 on success and a nonzero code otherwise. Image printing is
 * handed to the host's appPrintCall, while temperature reports are built into template models,
 * turned into commands by the cloud print client and queued on the printer. A USB detach receiver,
 * registered once and unregistered in onDestroy, tells the page through the
 * "temperatureDeviceDetached" listener.
 */
package com.evrario.extmse.driver.webplugin

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.cold.TemperatureDeviceManager
import com.evrario.extmse.driver.cold.task.RecordTemperatureOperateLogTask
import com.evrario.extmse.driver.cold.task.TemperatureData
import com.evrario.extmse.driver.cold.task.UploadOfflineTemperatureDataTask
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.model.BearPrintModel
import com.evrario.extmse.driver.model.BearPrintResultModel
import com.evrario.extmse.driver.model.BearScanResultModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.print.CloudPrintUtils
import com.evrario.extmse.driver.print.boxsign.PrinterConnectFragment
import com.evrario.extmse.driver.print.medicine.TempDataModel
import com.evrario.extmse.driver.print.medicine.TempPrintEnvModel
import com.evrario.extmse.driver.print.medicine.TempPrintEnvTemperatureListModel
import com.evrario.extmse.driver.print.medicine.TempPrintGoodsModel
import com.evrario.extmse.driver.print.medicine.TempPrintGoodsTemperatureListModel
import com.evrario.extmse.driver.print.model.PrintModel
import com.evrario.extmse.driver.print.model.PrintTemplateDatasModel
import com.evrario.extmse.driver.util.parseDefaultTime
import com.evrario.extmse.driver.util.runOnMainThread
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.WebFragment
import com.evrario.lib.support.websdk.client.SFWebChromeClient
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.support.websdk.network.IModel
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.elmelix.common.bean.CommandContent
import com.elmelix.lib.cloudprint.listener.GetCommandListener
import app.base.BaseApplication
import app.permission.PermissionRequester
import app.toast.ToastFacade
import lib.print.cloud.CloudPrintClient

/**
 * appPrintCall receives the list of image strings from the page plus a completion taking the
 * success flag, and appScanCall receives a consumer for the scanned text; this fragment only turns
 * their results into page callbacks.
 */
class BearWebPluginInnerFragment(
    private val appPrintCall: (List<String>, (Boolean) -> Unit) -> Unit,
    private val appScanCall: ((String) -> Unit) -> Unit
) : WebFragment() {

    /**
     * Payload for the offline-data error callback, so the page gets the device error text under a
     * "message" field.
     */
    data class PrintMessageModel(
        val message: String
    ) : IModel

    /**
     * Reacts to every USB detach broadcast, whatever the device, and always notifies the page with
     * an empty payload.
     */
    private inner class UsbDetachReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            webView.notifyListener("temperatureDeviceDetached", "")
        }

    }

    /**
     * Whether this is initialized is the only record that the receiver has been registered.
     */
    private lateinit var usbDetachReceiver: UsbDetachReceiver

    /**
     * Both onCreate and loadUrl call this, so the early return keeps the receiver from being
     * registered twice. It is registered on the application object, which is why onDestroy must
     * unregister it there too.
     */
    private fun registerUsbReceiver() {
        if (::usbDetachReceiver.isInitialized) return
        usbDetachReceiver = UsbDetachReceiver()
        BaseApplication.getInstance().registerReceiver(usbDetachReceiver, IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerUsbReceiver()
    }

    /**
     * Relies on onCreate having already run registerUsbReceiver, so the lateinit field is set by
     * the time this runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.getInstance().unregisterReceiver(usbDetachReceiver)
    }

    /**
     * The chrome client and JavaScript interface are installed here because they need the
     * fragment's webView to exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listenPostMessage()
    }

    private fun listenPostMessage() {
        webView.updateWebChromeClient(object : SFWebChromeClient() {

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Only fine location is requested, and the page's prompt is answered with the same
                // flag for allow and retain, so a grant is also remembered for that origin.
                val permissionList = arrayListOf(Manifest.permission.ACCESS_FINE_LOCATION)
                PermissionRequester.requestPermissions(
                    requireActivity() as AppCompatActivity,
                    permissionList
                ) {
                    val granted = it.granted.containsAll(permissionList)
                    callback?.invoke(origin, granted, granted)
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The listener script is injected only when loading reaches 100, so it runs again
                // on every completed load of a page.
                if (newProgress == 100) {
                    // Forwards window "message" events of the page to the "Android" interface
                    webView.evaluateJavascript(
                        "javascript:(function() {" +
                            "function receiveMessage(event) {\n" +
                                "Android.receiveMessage(event.data);\n" +
                            "window.removeEventListener(\"message\", () => {});" +
                            "}" +
                            "window.addEventListener(\"message\", receiveMessage, false);" +
                        "})()"
                    ) {
                        // The script's return value is passed on but onScriptResult does nothing
                        // with it.
                        onScriptResult(it)
                    }
                }
            }

            private fun onScriptResult(result: String) {
            }

        })
        (parentFragment as? BaseFragment)?.also {
            webView.addJavascriptInterface(
                JsObject(
                    webView,
                    it
                ), "Android"
            )
        }
    }

    class JsObject(
        private val webView: NXWebView,
        val fragment: BaseFragment
    ) {

        /**
         * Time in milliseconds of the last print request that was accepted; zero lets the first
         * request through.
         */
        private var lastPrintTime = 0L

        @JavascriptInterface
        fun receiveMessage(data: String) {
            // Any data that fails to parse as TempDataModel, or parses to null, is dropped without
            // any answer to the page.
            val tempDataModel =
                runCatching {
                    GsonBuilder().disableHtmlEscaping().create()
                        .fromJson(data, TempDataModel::class.java)
                }.getOrNull() ?: return
            if (tempDataModel.type == "print") {
                // Requests within 1000 ms of the last accepted one are ignored: accepted at 5000,
                // one at 5800 is dropped, one at 6000 is accepted and becomes the new mark.
                if (System.currentTimeMillis() - this.lastPrintTime >= 1000) {
                    this.lastPrintTime = System.currentTimeMillis()
                    val printer = BluetoothManager.getConnectedDevice()
                    // As on the other print screens, a printer without a name is connected again first.
                    if (printer == null || printer.device.name.isNullOrEmpty()) {
                        // When no usable printer is connected, printing waits until the connect
                        // screen invokes this callback, so doPrint may run later or not at all.
                        fragment.start(PrinterConnectFragment.newInstance { doPrint(tempDataModel) })
                    } else {
                        doPrint(tempDataModel)
                    }
                }
            }
        }

        /**
         * Turns each inner list of data.data.dataList into one printed page, collects all pages
         * into one PrintModel and sends it to the cloud print client in a single request.
         */
        private fun doPrint(
            data: TempDataModel
        ) {
            // Only the value "1" picks the goods layout; any other value, including null, picks
            // the environment layout.
            val isGoods = data.data?.dataDimension == "1"
            val printDataList = mutableListOf<PrintTemplateDatasModel<*>>()
            // Counter shared across pages for the environment row numbers, so page one with three
            // readings gets 1 to 3 and page two starts at 4.
            var number = 0
            data.data?.dataList?.forEachIndexed { index, dataList ->
                val templateid = if (isGoods) {
                    // The page number is index plus pageNumStart, which defaults to 1 when missing
                    // or not an integer; only page number 1 gets the first-page template, so with
                    // pageNumStart "3" every page uses the continuation template.
                    if (index+ (data.data?.pageNumStart?.toIntOrNull() ?: 1) == 1) "ess-sfts-otms_along_with_the_goods"
                    else "ess-sfts-otms_along_with_the_goods_pro_2"
                } else {
                    if (index+ (data.data?.pageNumStart?.toIntOrNull() ?: 1) == 1) "ess-sfts-otms_wendu_doc_pro"
                    else "ess-sfts-otms_wendu_doc_pro_2"
                }
                // The template version follows the same choice: goods pages use "1.2" on page one
                // and "1.1" after, environment pages always "1.0".
                val version =  if (isGoods) {
                    if (index+ (data.data?.pageNumStart?.toIntOrNull() ?: 1) == 1) "1.2"
                    else "1.1"
                } else {
                    "1.0"
                }
                var printData: Any? = null
                if (isGoods) {
                    val record = mutableListOf<TempPrintGoodsTemperatureListModel>()
                    var goodsModel: TempPrintGoodsTemperatureListModel? = null
                    var finalData: TempPrintGoodsModel? = null
                    // The forced unwraps hold because index comes from iterating this same
                    // dataList.
                    data.data!!.dataList!![index].forEachIndexed { dataIndex, dataListModel ->
                        val recordTime: String? =
                            parseDefaultTime(dataListModel.recordDate ?: "")
                                ?.toLong()?.let { TimeUtil.formatFullDateTime(it) }
                        val sp = "  "
                        val value =
                            recordTime + sp + dataListModel.sensorValue + "℃"
                        // Three readings per printed row
                        when (dataIndex % 3) {
                            0 -> {
                                goodsModel =
                                    TempPrintGoodsTemperatureListModel()
                                // Index 0 always comes first, so goodsModel is set before the
                                // value2 and value3 branches dereference it.
                                record.add(goodsModel!!)
                                goodsModel!!.value1 = recordTime + " " + dataListModel.sensorValue + "℃"
                            }

                            1 -> {
                                goodsModel!!.value2 = value
                            }

                            2 -> {
                                goodsModel!!.value3 = value
                            }
                        }
                    }

                    // Only page one carries the summary fields (average, highest and lowest with ℃
                    // added, times and waybill); later pages keep just the device code, page
                    // number and rows.
                    finalData = if (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1) == 1) {
                        TempPrintGoodsModel(
                            data.data?.averageTemperature + "℃",
                            data.data?.deviceCode ?: "",
                            data.data?.endTime ?: "",
                            data.data?.highestTemperature + "℃",
                            data.data?.lowestTemperature + "℃",
                            data.data?.waybillNo ?: "",
                            (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1)).toString(),
                            data.data?.printTime ?: "",
                            data.data?.startTime ?: "",
                            record
                        )
                    } else {
                        TempPrintGoodsModel(
                            null,
                            data.data?.deviceCode,
                            null,
                            null,
                            null,
                            null,
                            (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1)).toString(),
                            null,
                            null,
                            record
                        )
                    }
                    printData = finalData
                } else {

                    val record = mutableListOf<TempPrintEnvTemperatureListModel?>()
                    var finalData: TempPrintEnvModel? = null
                    data.data!!.dataList!![index].forEachIndexed { dataIndex, dataListModel ->
                        val recordTime: String? =
                            parseDefaultTime(dataListModel.recordDate ?: "")
                                ?.toLong()?.let { TimeUtil.formatFullDateTime(it) }

                        // Incremented before use, so the first row number is 1.
                        number++
                        record.add(
                            TempPrintEnvTemperatureListModel(
                                number.toString(),
                                recordTime,
                                dataListModel.transferTool,
                                dataListModel.sensorValueFirst.let {
                                    // A null or empty reading prints as an empty cell; otherwise ℃
                                    // is appended.
                                    if (it.isNullOrEmpty()) ""
                                    else "$it℃"
                                },
                                dataListModel.sensorValueSecond.let {
                                    if (it.isNullOrEmpty()) ""
                                    else "$it℃"
                                }
                            )
                        )
                    }

                    // Same first-page rule as the goods layout; continuation pages keep only the
                    // page number and rows.
                    finalData = if (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1) == 1) {
                        TempPrintEnvModel(
                            data.data?.averageTemperature + "℃",
                            data.data?.endTime ?: "",
                            data.data?.highestTemperature + "℃",
                            data.data?.lowestTemperature + "℃",
                            data.data?.waybillNo ?: "",
                            (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1)).toString(),
                            data.data?.printTime ?: "",
                            data.data?.startTime ?: "",
                            record
                        )
                    } else {
                        TempPrintEnvModel(
                            null,
                            null,
                            null,
                            null,
                            null,
                            (index + (data.data?.pageNumStart?.toIntOrNull() ?: 1)).toString(),
                            null,
                            null,
                            record
                        )
                    }
                    printData = finalData
                }
                Log.e("打印模版1",printData.toString())
                // The template entry carries the page model with the template id and version
                // chosen above.
                printDataList.add(PrintTemplateDatasModel(null,"",printData, templateid, version))
                Log.e("打印模版2",printDataList[0].toString())
            }
            // All pages go into one model, so one command request covers the whole document.
            val printModel = PrintModel(
                null,
                null,
                null,
                null,
                printDataList,
                null
            )
            Log.e("打印模版3",GsonProvider.gson.toJson(printModel).toString())
            // Shown on the main thread because doPrint runs on the JavaScript bridge thread or in
            // the printer-connect callback.
            runOnMainThread { fragment.showLoadingDialog() }
            CloudPrintClient.requestCommands(GsonProvider.gson.toJson(printModel), object : GetCommandListener {

                // On failure the dialog is closed and the message shown; nothing is queued and no
                // log task is run.
                override fun onFailed(code: String?, message: String?) {
                    runOnMainThread { fragment.dismissLoadingDialog() }
                    Log.e("打印模版5", message)
                    ToastFacade.showToast(message.toString())
                }

                override fun onSuccess(commandList: List<String>?) {
                    Log.e("打印模版4", commandList.toString())
                    runOnMainThread {
                        fragment.dismissLoadingDialog()
                    }
                    commandList?.forEach { json ->
                        val newJson = json.replace("GAP-SENSE", "")
                        val printContent = GsonProvider.gson.fromJson(newJson, CommandContent::class.java)
                        CloudPrintUtils.enqueuePrint(printContent.content)
                    }
                    // After queuing, an operation log task runs with type "5" when pageNumStart is
                    // null or empty and "6" otherwise, each with its own description text; its
                    // result is ignored.
                    MultiThreadManager.with(fragment)
                        .execute(
                            RecordTemperatureOperateLogTask.Parameters(
                                data.data?.waybillNo ?: "",
                                data.data?.deviceCode ?: "",
                                if (data.data?.pageNumStart.isNullOrEmpty()) "5" else "6",
                                if (data.data?.pageNumStart.isNullOrEmpty()) "【云驿】用户打印简要版" else "【云驿】用户打印完整版"
                            ),
                            RecordTemperatureOperateLogTask::class.java
                        ) { }
                }

            })
        }
    }

    /**
     * A null action or any action not listed here is ignored and the page gets no callback.
     */
    override fun handleCustomWebSDKAction(webTaskModel: WebTaskModel) {
        webTaskModel.action?.also { action ->
            when (action) {
                "ensurePrint" -> {
                    execPrint(webTaskModel)
                }

                "scan" -> {
                    // An empty scan result, or a task without a callback name, leaves the page
                    // without any answer.
                    appScanCall() {
                        if (it.isNotEmpty()) {
                            if (!webTaskModel.callBack.isNullOrEmpty()) {
                                webView.invokeCallback(
                                    webTaskModel.callBack!!,
                                    0,
                                    BearScanResultModel(it)
                                )
                            }
                        }
                    }
                }

                "connectTemperatureDevice" -> {
                    connectDevice(webTaskModel)
                }

                "uploadTemperatureData" -> {
                    listenTemperatureForUpload(webTaskModel)
                }

                "getOfflineTemperatureData" -> {
                    listenOfflineTemperatureData(webTaskModel)
                }
            }
        }
    }

    private fun connectDevice(webTaskModel: WebTaskModel) {
        // Success answers 0 with an empty object; failure answers -1 with the device manager's
        // error text.
        TemperatureDeviceManager.connect { success: Boolean, errorMessage: String ->
            if (success) {
                webView.invokeCallback(webTaskModel.callBack ?: "", 0, JsonObject())
            } else {
                webView.invokeCallback(webTaskModel.callBack ?: "", -1, JsonObject().apply {
                    addProperty("message", errorMessage)
                })
            }
        }
    }

    /**
     * Expects params to hold JSON for BearPrintModel; missing params or no base64PicList both end
     * in the -1 "empty data" answer.
     */
    private fun execPrint(webTaskModel: WebTaskModel) {
        val goodsInfo =
            GsonProvider.gson.fromJson(
                webTaskModel.params?.toString(),
                BearPrintModel::class.java
            )
        val imageList = goodsInfo?.base64PicList
        if (imageList.isNullOrEmpty()) {
            webView.invokeCallback(
                webTaskModel.callBack ?: "",
                -1,
                BearPrintResultModel("打印数据为空")
            )
        } else {
            // The images are copied into a new list before they are passed to appPrintCall.
            val images: MutableList<String> = ArrayList()
            imageList.forEach {
                images.add(it)
            }
            if (images.isNotEmpty()) {
                // The page's callback is answered only when appPrintCall reports back, with 0 on
                // success and -1 on failure.
                appPrintCall(images) { success: Boolean ->
                    if (success) {
                        webView.invokeCallback(webTaskModel.callBack ?: "", 0, BearPrintResultModel("打印成功"))
                    } else {
                        webView.invokeCallback(webTaskModel.callBack ?: "", -1, BearScanResultModel("打印失败"))
                    }
                }
            } else {
                webView.invokeCallback(
                    webTaskModel.callBack ?: "",
                    -1,
                    BearPrintResultModel("打印数据解析失败")
                )
            }
        }
    }

    private fun listenTemperatureForUpload(webTaskModel: WebTaskModel) {
        // The callback installed here is bound to this webTaskModel, so its readings and errors
        // are answered on this task's callback name.
        TemperatureDeviceManager.setTemperatureCallback(object : TemperatureDeviceManager.TemperatureCallback {

            // Every reading delivered to this callback triggers its own upload.
            override fun onData(data: TemperatureDeviceManager.TemperatureDataModel) {
                uploadTemperatureData(webTaskModel, data)
            }

            // The device's error number is passed to the page unchanged as the callback code.
            override fun onError(errno: Int, errmsg: String) {
                webView.invokeCallback(webTaskModel.callBack ?: "", errno, JsonObject().apply {
                    addProperty("message", errmsg)
                })
            }

            override fun log(message: String) {
            }

        })
    }

    private fun listenOfflineTemperatureData(webTaskModel: WebTaskModel) {
        // Unlike the upload flow, readings go straight back to the page and nothing is sent to the
        // server.
        TemperatureDeviceManager.setTemperatureCallback(object : TemperatureDeviceManager.TemperatureCallback {

            override fun onData(data: TemperatureDeviceManager.TemperatureDataModel) {
                webView.invokeCallback(webTaskModel.callBack ?: "", 0, data)
            }

            override fun onError(errno: Int, errmsg: String) {
                webView.invokeCallback(webTaskModel.callBack ?: "", errno, PrintMessageModel(errmsg))
            }

            override fun log(message: String) {
            }

        })
    }

    /**
     * A null reading answers -1 with a message; otherwise the reading is uploaded with the page's
     * waybill number, and success requires a MotherResultModel response with errno 0.
     */
    private fun uploadTemperatureData(
        webTaskModel: WebTaskModel,
        data: TemperatureDeviceManager.TemperatureDataModel?
    ) {
        if (data == null) {
            webView.invokeCallback(
                webTaskModel.callBack ?: "",
                -1,
                JsonObject().apply { addProperty("message", "请先读取温度表数据，再进行上传") }
            )
        } else {
            val params = webTaskModel.params
            // A missing params object or missing waybillNo sends an empty waybill number.
            val waybillNo = params?.getString("waybillNo") ?: ""
            val temperatureTask = UploadOfflineTemperatureDataTask.Parameters(
                waybillNo,
                data.deviceCode,
                data.vendorCode,
                data.list
            )
            MultiThreadManager
                .with(this)
                .execute(temperatureTask, UploadOfflineTemperatureDataTask::class.java) {
                    if (it.response is MotherResultModel<*> && (it.response as MotherResultModel<*>).errno == 0) {
                        webView.invokeCallback(
                            webTaskModel.callBack ?: "",
                            0,
                            JsonObject().apply {
                                addProperty("deviceCode", data.deviceCode)
                                addProperty("vendorCode", data.vendorCode)
                                // The asset code falls back to an empty string when the response
                                // has no data.
                                addProperty("assetCode", (it.response as? MotherResultModel<TemperatureData>)?.data?.assetCode ?: "")
                            }
                        )
                    } else {
                        // A failed upload answers with the server's errno and errmsg when the
                        // response is a MotherResultModel, and otherwise with -1 and a fixed
                        // network error text; device and vendor codes are sent either way.
                        webView.invokeCallback(
                            webTaskModel.callBack ?: "",
                            (it.response as? MotherResultModel<*>)?.errno ?: -1,
                            JsonObject().apply {
                                addProperty("message", (it.response as? MotherResultModel<*>)?.errmsg ?: "网络请求失败，请重试")
                                addProperty("deviceCode", data.deviceCode)
                                addProperty("vendorCode", data.vendorCode)
                            }
                        )
                    }
                }
        }
    }

    override fun loadUrl(webView: NXWebView) {
        // Both arguments default to empty strings when absent.
        val pageName = arguments?.getString("PageName") ?: ""
        val pageData = arguments?.getString("PageData") ?: ""
        NXWebManager.openPlugin(
            requireContext(),
            webView,
            "com.evrario.plugin.fengyun",
            pageName
        ) {
            // Only "reportGeneration" loads a URL once the plugin opens, with PageData appended as
            // task_id; for any other page name the callback loads nothing.
            when (pageName) {
                "reportGeneration" -> {
                    webView.loadUrl(
                        "$it?task_id=$pageData"
                    )
                    // This call does nothing when onCreate has already registered the receiver.
                    registerUsbReceiver()
                }
            }
        }
    }

}
