/*
 * Reads temperature records from a USB device through TemPodReader and keeps the merged result in
 * memory. connect wraps startRequest so that one call reports a boolean outcome and also forwards
 * data, errors and logs to the registered TemperatureCallback. startRequest clears the cache,
 * configures the reader and asks it for a device. requestPageData then reads page 1 on the IO
 * dispatcher to learn the page count, reads the remaining pages in order, and posts logs, errors
 * and the final model to the main dispatcher. cachedModel is set only after every page succeeds,
 * and setTemperatureCallback replays it to a newly set listener.
 */
package com.evrario.extmse.driver.cold

import android.hardware.usb.UsbDevice
import android.util.Pair
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.cold.sdk.LoadDataResult
import com.evrario.extmse.driver.cold.sdk.Result2
import com.evrario.extmse.driver.cold.sdk.TemPodReader
import com.evrario.lib.support.websdk.network.IModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设备管理类：负责设备连接、数据拉取和缓存
 */
object TemperatureDeviceManager {

    /**
     * Internal chain between startRequest and requestPageData; when called from requestPageData,
     * its methods run on the main dispatcher.
     */
    interface PageDataCallback {
        fun onSuccess(model: TemperatureDataModel)
        fun onError(code: Int, message: String)
        fun log(string: String)
    }

    /**
     * Cleared at the start of each startRequest and set only after a full successful read, so it
     * stays null while a read is running or after it fails.
     */
    var cachedModel: TemperatureDataModel? = null
        private set

    /**
     * deviceCode and vendorCode come from page 1; list holds the kept items of all pages in page
     * order.
     */
    data class TemperatureDataModel(
        val deviceCode: String,
        val vendorCode: String,
        val list: List<ItemModel>
    ) : IModel {
        /**
         * The SerializedName keys fix the JSON field names that Gson writes for each record.
         */
        data class ItemModel(
            @SerializedName("recordDate") val recordDate: String,
            @SerializedName("temValue") val temValue: String
        ) : IModel
    }

    /**
     * The web plugin's listener for read data; it gets the cached model at once when there is one.
     */
    interface TemperatureCallback {
        fun onData(data: TemperatureDataModel)
        fun onError(errno: Int, errmsg: String)
        fun log(message: String)
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private var temperatureCallback: TemperatureCallback? = null

    /**
     * A listener set after a read has finished still gets that data here instead of waiting for
     * the next read.
     */
    fun setTemperatureCallback(callback: TemperatureCallback) {
        temperatureCallback = callback
        cachedModel?.let { callback.onData(it) }
    }

    /**
     * On success result gets (true, "") before the listener gets the model; on any failure result
     * gets (false, message) and the listener gets the same code and message. Log lines go only to
     * the listener.
     */
    fun connect(result: (Boolean, String) -> Unit) = startRequest(object : PageDataCallback {
        override fun onSuccess(model: TemperatureDataModel) {
            result(true, "")
            temperatureCallback?.onData(model)
        }

        override fun onError(code: Int, message: String) {
            result(false, message)
            temperatureCallback?.onError(code, message)
        }

        override fun log(string: String) {
            temperatureCallback?.log(string)
        }
    })

    fun clearCache() {
        cachedModel = null
    }

    fun startRequest(callback: PageDataCallback) {
        clearCache()
        TemPodReader.setParams("2", "3", "getDataSize", "1", "100")
        TemPodReader.requestDevice(object : TemPodReader.DeviceCallback {
            override fun onResult(result: Result2<UsbDevice>) {
                when (result) {
                    is Result2.Error -> {
                        // A failed device lookup ends the request before any page is read, leaving
                        // cachedModel null.
                        callback.onError(result.code, result.message)
                        return
                    }
                    is Result2.Success -> {
                        val device = result.data
                        requestPageData(device, object : PageDataCallback {
                            override fun onSuccess(model: TemperatureDataModel) {
                                // The cache is filled before forwarding, so code reached through
                                // callback already sees the new cachedModel.
                                cachedModel = model
                                callback.onSuccess(model)
                            }

                            override fun onError(code: Int, message: String) {
                                callback.onError(code, message)
                            }

                            override fun log(string: String) {
                                callback.log(string)
                            }

                        })
                    }
                }
            }
        })
    }

    /**
     * The reader's result is passed through unchanged, including null, which requestPageData
     * reports as a general USB error.
     */
    private fun fetchPage(
        device: UsbDevice,
        pageIndex: Int,
        onLog: (String) -> Unit
    ): Result2<LoadDataResult>? {
        return TemPodReader.read(device, pageIndex, TemPodReader.Logger { onLog(it) })
    }

    private fun requestPageData(
        device: UsbDevice,
        callback: PageDataCallback
    ) {
        // Each call creates its own scope, which no lifecycle cancels; the blocking reads stay on
        // IO, and each callback is posted to Main as a child coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val responseBean = fetchPage(device, 1) { msg ->
                launch(Dispatchers.Main) {
                    callback.log(msg)
                }
            }
            // A null page 1 means no data came back at all, so the general error code with the USB
            // device prompt is sent.
            if (responseBean == null) {
                launch(Dispatchers.Main) {
                    callback.onError(
                        ColdMessages.getErrorCodeGeneral(),
                        ColdMessages.getUsbDevicePrompt()
                    )
                }
                return@launch
            }
            launch(Dispatchers.Main) {
                callback.log("连接成功")
            }
            try {
                when (responseBean) {
                    is Result2.Error -> {
                        launch(Dispatchers.Main) {
                            // For page 1 the reader's own code and message are passed on, unlike
                            // the later pages.
                            callback.onError(responseBean.code, responseBean.message)
                        }
                        return@launch
                    }
                    is Result2.Success -> {
                        val temparatureList = arrayListOf<TemperatureDataModel.ItemModel>()
                        addValidItems(temparatureList, responseBean.data.data)
                        launch(Dispatchers.Main) {
                            callback.log(
                                "加载首页成功，${responseBean.data.deviceCode}, ${responseBean.data.vendorCode}" +
                                        "," + responseBean.data.pageCount + " 总页数" + responseBean.data.pageCount
                            )
                        }
                        // 依次读取剩余页
                        val pageCount = responseBean.data.pageCount
                        // For example, pageCount 3 reads pages 2 and 3 one after another, while
                        // pageCount 1 or less skips the loop and finishes with page 1 only.
                        if (pageCount > 1) {
                            for (i in 2..pageCount) {
                                val responseBeanPage = fetchPage(device, i) { msg ->
                                    launch(Dispatchers.Main) {
                                        callback.log(msg)
                                    }
                                }
                                when (responseBeanPage) {
                                    is Result2.Error -> {
                                        // An error on any later page is reported with the
                                        // not-supported code and the read-failed prompt, and the
                                        // items gathered so far are dropped.
                                        launch(Dispatchers.Main) {
                                            callback.onError(
                                                ColdMessages.getErrorCodeNotSupported(),
                                                ColdMessages.getDataReadFailedPrompt()
                                            )
                                        }
                                        return@launch
                                    }
                                    is Result2.Success -> {
                                        launch(Dispatchers.Main) {
                                            callback.log("加载${i}页成功")
                                        }
                                        addValidItems(temparatureList, responseBeanPage.data.data)
                                    }
                                    // A null later page gets the same general USB error as a null
                                    // page 1.
                                    null -> {
                                        launch(Dispatchers.Main) {
                                            callback.onError(
                                                ColdMessages.getErrorCodeGeneral(),
                                                ColdMessages.getUsbDevicePrompt()
                                            )
                                        }
                                        return@launch
                                    }
                                }
                            }
                        }
                        launch(Dispatchers.Main) {
                            // Logs the length of the list serialized to JSON, as a size indication
                            // only.
                            callback.log(Gson().toJson(temparatureList).length.toString())
                        }
                        launch(Dispatchers.Main) {
                            // The model takes the device and vendor codes from page 1, with the
                            // items of all pages read.
                            callback.onSuccess(TemperatureDataModel(responseBean.data.deviceCode, responseBean.data.vendorCode, temparatureList))
                        }
                    }
                }
            } catch (e: Exception) {
                launch(Dispatchers.Main) {
                    // Any exception thrown in this block becomes code -1, with the message
                    // followed by the stack frames, one per line.
                    callback.onError(-1, e.message.orEmpty() + "\n" + e.stackTrace.joinToString("\n"))
                }
            }
        }
    }

    /**
     * Keeps a pair only when both its date and value are non-empty; for example, ("a","1"),
     * ("","2") and ("b",null) add only ("a","1"). isNullOrEmpty is used because android.util.Pair
     * fields may be null.
     */
    private fun addValidItems(
        temparatureList: MutableList<TemperatureDataModel.ItemModel>,
        pairs: List<Pair<String, String>>
    ) {
        pairs.forEach {
            if (!it.first.isNullOrEmpty() && !it.second.isNullOrEmpty()) {
                temparatureList.add(
                    TemperatureDataModel.ItemModel(
                        it.first,
                        it.second
                    )
                )
            }
        }
    }
}
