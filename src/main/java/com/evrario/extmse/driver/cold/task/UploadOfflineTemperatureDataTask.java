/*
 * Describes the request that uploads a waybill's stored temperature readings. Parameters carries
 * the waybill number, the device and vendor codes, and a list of TemperatureDeviceManager item
 * models, and getPath names the server endpoint. The @RequestMethod annotation selects POST_JSON
 * for this task. The result type is MotherResultModel of Unit, so the reply carries no payload
 * value.
 */
package com.evrario.extmse.driver.cold.task;

import com.evrario.extmse.driver.base.BaseRequestData;
import com.evrario.extmse.driver.base.BaseRequestTask;
import com.evrario.extmse.driver.cold.TemperatureDeviceManager;
import com.evrario.extmse.driver.model.MotherResultModel;
import com.evrario.network2.anno.RequestMethod;
import com.evrario.network2.anno.RequestMethodEnum;

import kotlin.Metadata;
import kotlin.Unit;

import java.util.List;

@Metadata
@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
public final class UploadOfflineTemperatureDataTask extends BaseRequestTask<UploadOfflineTemperatureDataTask.Parameters, MotherResultModel<Unit>> {

    @Metadata
    public static final class Parameters extends BaseRequestData {
        /**
         * Stored as given, with no check, so a null or empty list is passed along unchanged.
         */
        private final List<TemperatureDeviceManager.TemperatureDataModel.ItemModel> dataList;
        private final String deviceCode;
        private final String vendorCode;
        private final String waybillNo;

        /**
         * Arguments come in the order waybill number, device code, vendor code, then list. This
         * differs from the field declaration order, so positional callers must follow the
         * constructor.
         */
        public Parameters(String str, String str2, String str3, List<TemperatureDeviceManager.TemperatureDataModel.ItemModel> list) {
            this.waybillNo = str;
            this.deviceCode = str2;
            this.vendorCode = str3;
            this.dataList = list;
        }

        public final List<TemperatureDeviceManager.TemperatureDataModel.ItemModel> getDataList() {
            return this.dataList;
        }

        public final String getDeviceCode() {
            return this.deviceCode;
        }

        @Override
        public String getPath() {
            // Endpoint path for this request; each task's Param returns its own fixed path.
            return "/otms/web/temperature/uploadOfflineTemperatureData";
        }

        public final String getVendorCode() {
            return this.vendorCode;
        }

        public final String getWaybillNo() {
            return this.waybillNo;
        }
    }
}
