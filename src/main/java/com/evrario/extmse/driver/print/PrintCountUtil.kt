/*
 * Sends lists of printed waybill numbers or box codes to this package's two print-count requests
 * through MultiThreadManager, one background request per call. Each result is converted with
 * toExtStatus, but neither success nor failure leads to any action, so callers get no feedback.
 */
package com.evrario.extmse.driver.print

import com.google.gson.Gson
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.lib.multithreading.MultiThreadManager

object PrintCountUtil {
    /**
     * Only these two fields are sent per box; Gson uses the declared property names, so the JSON
     * keys are sub_order_id and box_id.
     */
    private data class UploadBoxSignModel(
            val sub_order_id: String?,
            val box_id: String?
    )

    /**
     * 上传 运单号 打印信息
     */
    fun updateSFWaybillPrintCount(list: ArrayList<String>?) {
        /**
         * A null or empty list sends no request at all.
         */
        if (list.isNullOrEmpty()) {
            return
        }
        /**
         * The numbers go as one comma-separated string, e.g. [A1, B2] becomes "A1,B2".
         */
        val listStr = list.joinToString(",")
        MultiThreadManager.with(SfApplication.instance).execute(PrintSFWaybillCountTask.Params(listStr), PrintSFWaybillCountTask::class.java) {
            val resultData = it.toExtStatus()
            if (resultData is ApiResult.Success) {
                //do nothing
            } else if (resultData is ApiResult.Failure) {
            }
        }
    }

    /**
     *上传 箱极码 打印信息
     */
    fun updateBoxSignPrintCount(list:ArrayList<PrintOrderBoxCodeItemModel>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        val printArray = list.map {
            UploadBoxSignModel(it.subOrderId, it.boxId)
        }
        // One item gives [{"sub_order_id":"S1","box_id":"B1"}]; default Gson leaves out fields
        // whose value is null.
        val listStr = Gson().toJson(printArray)
        MultiThreadManager.with(SfApplication.instance).execute(PrintBoxCodesCountTask.Params(listStr), PrintBoxCodesCountTask::class.java) {
            val resultData = it.toExtStatus()
            if (resultData is ApiResult.Success) {
                //do nothing
            } else if (resultData is ApiResult.Failure) {
            }
        }
    }
}
