/*
 * Declares a request sent as a JSON POST to the offline temperature upload path. Parameters
 * carries the waybill, the device, the vendor code and one batch of readings.
 * MotherResultModel<TemperatureData> is the declared response type.
 */
package com.evrario.extmse.driver.cold.task

import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.cold.TemperatureDeviceManager
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.network2.anno.RequestMethod
import com.evrario.network2.anno.RequestMethodEnum

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class UploadOfflineTemperatureDataTask : BaseHttpRequest<UploadOfflineTemperatureDataTask.Parameters, MotherResultModel<TemperatureData>>() {
    class Parameters(val waybillNo: String, val deviceCode: String, val vendorCode: String, val dataList: List<TemperatureDeviceManager.TemperatureDataModel.ItemModel>) : BaseRequestData() {
        override fun getPath(): String =
                "/otms/web/temperature/uploadOfflineTemperatureData"
    }
}
