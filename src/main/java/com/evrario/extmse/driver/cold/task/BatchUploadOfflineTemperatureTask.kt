/*
 * Uploads offline temperature readings for one waybill and device in chunks of at most 500 items.
 * execute() first slices the parameter list into consecutive subList views. It then runs
 * UploadOfflineTemperatureDataTask synchronously for each chunk with a translated vendor code. It
 * stops at the first chunk whose errno is not 0.
 */
package com.evrario.extmse.driver.cold.task

import com.evrario.extmse.driver.cold.TemperatureDeviceManager
import com.evrario.extmse.driver.cold.sdk.TemPodReader
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.MultiThreadTask

class BatchUploadOfflineTemperatureTask : MultiThreadTask<BatchUploadOfflineTemperatureTask.BatchParams, MotherResultModel<TemperatureData>>() {

    override fun execute() {
        // 分批上传
        val dataList = mutableListOf<List<TemperatureDeviceManager.TemperatureDataModel.ItemModel>>()
        var i = 0
        val size = params.dataList.size
        while (i < size) {
            // For 1203 items this yields chunks of 500, 500 and 203; an empty list yields no
            // chunks and sends no request.
            val mSize = Math.min(size - i, 500)
            dataList.add(params.dataList.subList(i, i + mSize))
            i += mSize
        }
        // 分批
        for (list in dataList) {
            val vendorCode = when {
                // && binds before ||, so "1003" always becomes "11", while "1240" becomes "11"
                // unless deviceModel is "Elitech", in which case it becomes "13".
                TemPodReader.deviceModel != "Elitech" && params.vendorCode == "1240" ||
                        params.vendorCode == "1003" -> "11"
                params.vendorCode == "1240" -> "13"
                params.vendorCode == "4302" -> "01"
                else -> params.vendorCode
            }
            val task = MultiThreadManager.with(this)
                    .executeSync(UploadOfflineTemperatureDataTask.Parameters(params.waybillNo, params.deviceCode, vendorCode, list), UploadOfflineTemperatureDataTask::class.java)
            // response holds the result of the last chunk tried; a null response also counts as
            // failure and stops the loop.
            response = task.response
            if (task.response?.errno != 0) {
                // 此批数据与后续数据都没有上传成功
                break
            }
        }
    }

    class BatchParams(val waybillNo: String, val deviceCode: String, val vendorCode: String, val dataList: List<TemperatureDeviceManager.TemperatureDataModel.ItemModel>) : IParams
}
