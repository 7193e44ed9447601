/*
 * Holds a collect task's details as Gson reads them from snake_case JSON keys, with nested
 * waybill, customer, commodity, product and cost objects. All fields are nullable, and most flags
 * are strings where only "1" means yes. The computed properties below turn those strings into
 * Booleans, so null or any other value reads as false. notRequirePlateNumber is the one property
 * that combines several fields: it reads the product code and, for two codes, a box's
 * temperature-control flag.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class CollectTaskDetailModel(
    @SerializedName("task_id")
    val taskId: String?,
    @SerializedName("is_merge")
    val isMerge: String?,
    @SerializedName("is_skip_sf_waybills")
    val isSkipSfWaybills: String?,
    @SerializedName("sf_waybills")
    val sfWaybills: ArrayList<SfOrder>?,
    @SerializedName("customer_info")
    val customerInfo: CustomerInfo?,
    @SerializedName("commodities")
    val commodities: Commodities?,
    @SerializedName("product_info")
    val productInfo: ProductInfo?,
    @SerializedName("transport_amount")
    val transportAmount: String?,

    /**
     * 干线有无签回单
     * 1表示有
     */
    @SerializedName("return_tracking")
    val returnTracking: String?,

    /**
     * 回单任务单号
     */
    @SerializedName("return_received_task_id")
    val returnReceivedTaskId: String?,


    /**
     * 快递有无签回单
     * 1表示有
     */
    @SerializedName("waybill_is_return")
    val waybillIsReturn: String?,

    @SerializedName("cost")
    val costDetail: CostDetail?,
    /**
     * 是否拍照
     */
    @SerializedName("collect_is_photo")
    val collectIsPhoto: String?,


    @SerializedName("is_photo")
    val isPhoto: String?,


    @SerializedName("is_upload_record")
    val isUploadRecord: String?,

    @SerializedName("waybill_id")
    val waybillId: String?,
    /**
     * 1是已付款
     */
    @SerializedName("pay_result")
    val payResult: String?,

    /**
     * 1是已收
     */
    @SerializedName("cod_pay_result")
    val codPayResult: String?,

    /**
     * 箱型说明
     */
    @SerializedName("box_type_name_list")
    val boxTypeNameList: ArrayList<String>?
) {
    val hasCodService: Boolean get() {
        // True only when the current value-added service field contains "VA0019"; a null
        // productInfo or null service field gives false.
        return this.productInfo?.curValueAddedService?.contains("VA0019") ?: false
    }


    val hasPaid: Boolean get() {
        return this.payResult == "1"
    }

    val notRequirePlateNumber: Boolean
        get() {
            // Finds the first waybill of type Mother; with no such waybill the number is null, and
            // the search below then matches a box whose sfWaybillNo is also null.
            val directParentOrderNum =
                sfWaybills?.firstOrNull { it.type == WayBillNoType.Mother }?.sfWaybillNo
            // True only when a matching box exists and its isTemperatureControl is exactly false;
            // no box, or a null flag, gives false.
            val isJwhh = commodities?.boxList?.firstOrNull {
                it.sfWaybillNo == directParentOrderNum
            }?.isTemperatureControl == false
            // Three product codes never need a plate. The other two need none only when isJwhh
            // holds. For example, JingWenDingHang whose mother-waybill box has
            // isTemperatureControl = true returns false, so a plate is required.
            return productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi
                    || productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai
                    || productInfo?.productCode == ProductInfo.ProductCodeEnum.AnXinDi
                    || ((productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenDingHang
                    || productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhengChe) && isJwhh)
        }

    val isCodPaid: Boolean get() {
        return this.codPayResult == "1"
    }

    val isCollectTaskPhoto: Boolean
        get() = this.collectIsPhoto == "1"

    val isHasSignBackWaybill: Boolean
        get() = this.returnTracking == "1"

    /**
     * 判断是否为精温专递或精温特快
     */
    val isJWZD: Boolean get() {
        return this.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi || this.productInfo?.productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai
    }

    /**
     * 是否为合单
     */
    val isMergeBill: Boolean get() {
        return isMerge == "1"
    }

    /**
     * 是否有回单
     */
    val isSignBackWaybill: Boolean get() {
        return this.waybillIsReturn == "1"
    }

    val isSkipModifyPieceSyncSfWaybillID: Boolean get() {
        val string = this.isSkipSfWaybills
        return string == "1"
    }
}
