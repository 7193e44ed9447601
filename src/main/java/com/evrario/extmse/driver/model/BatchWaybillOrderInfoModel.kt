/*
 * Gson-mapped description of a batch of waybills, with their orders, photo and signature options
 * and check flags. Each nullable field defaults to null when its JSON key is absent. After
 * parsing, bindWaybillIdForOrderAndBox pushes each waybill's id down to its orders and their
 * delivery entries. The photo flags hold strings and are read through properties that compare them
 * to "1".
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class BatchWaybillOrderInfoModel(
        @SerializedName("distribution_model")
        val distribution: Distribution? = null,
        @SerializedName("operate_option")
        val scanOperateOption: ScanOperateOption? = null,
        @SerializedName("signature")
        val signature: SignatureOption? = null,
        @SerializedName("station_address")
        val stationAddress: String? = null,
        @SerializedName("forbid_photo")
        val forbidPhoto: String? = null,
        @SerializedName("must_photo")
        val mustPhoto: String? = null,
        @SerializedName("sign_in_urls")
        val signList: SignInUrls? = null,
        @SerializedName("orders")
        val waybills: ArrayList<WaybillSortOrders>? = null,
        @SerializedName("is_related_order")
        val isRelatedOrder: String? = null,
        @SerializedName("modify_order_volume_weight")
        val modifyOrderVolumeWeight: String? = null,
        @SerializedName("is_show_sku_info")
        val isShowSkuInfo: String? = null,
        @SerializedName("load_check")
        val loadCheck: String? = null,
        @SerializedName("unload_check")
        val unLoadCheck: String? = null
){


        /**
         * Walks every waybill group and writes its waybillId into each of its orders and each of
         * those orders' delivery entries, so a child carries its parent's id; null lists are
         * skipped.
         */
        fun bindWaybillIdForOrderAndBox() {
                waybills?.forEach { waybillOrders ->
                        waybillOrders.orders?.forEach { batchOrderModel ->
                                batchOrderModel.waybillID = waybillOrders.waybillId ?: ""
                                batchOrderModel.deliveryList?.forEach {
                                        it.waybillID = waybillOrders.waybillId ?: ""
                                }
                        }

                }
        }

        /**
         * Only the exact string "1" enables this; null, "0" or any other value reads as false.
         */
        val isForbidPhotoEnable get() = forbidPhoto == "1"

        val isMustPhotoEnable get() = mustPhoto == "1"
}
