/*
 * Holds the detail block of a current-task response, which Gson fills from snake_case JSON keys
 * into nullable fields. It also derives three yes/no flags from string fields. Every field
 * defaults to null, so a key missing from the JSON leaves its field null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class CurTaskDetailModel(

    @SerializedName("waybill_id")
    var waybillId: String? = null,

    @SerializedName("waybill_remark")
    var waybillRemark: String? = null,

    @SerializedName("sort_count")
    var sortCount: Int? = null,

    //允许加的单数量
    @SerializedName("total_task_count")
    var totalTaskCount: String? = null,

    //当前任务状态
    @SerializedName("waybill_status")
    var wayBillStatus: WaybillStatus? = null,

    //允许的扫描操作
    @SerializedName("operate_option")
    var scanScanOperateOption: ScanOperateOption? = null,

    @SerializedName("is_upload_position")
    var isUploadPosition: String? = null,

    @SerializedName("forbid_photo")
    var forbidPhoto: String? = null,

    @SerializedName("is_handover_code")
    var isHandoverCode: String? = null,

    @SerializedName("project_id")
    var projectId: String? = null,

    // 是否允许显示关联单按钮, 1:是
    @SerializedName("is_related_order")
    var isRelatedOrder: String? = null,

    @SerializedName("is_external")
    var isExternal: Int? = null,

    @SerializedName("is_show_sku_info")
    var isShowSkuInfo: String? = null,

    @SerializedName("merge_arrive_deliver")
    var isMergeArriveDeliver: Int? = null,

    @SerializedName("is_material_recovery")
    var isMaterialRecovery: String? = null,

    @SerializedName("is_app_delivery")
    var isAppDelivery: String? = null,

    @SerializedName("is_double_check")
    var isAgainSealUp: String? = null,

    @SerializedName("load_check")
    val loadCheck : String? = null,

    @SerializedName("unload_check")
    val unLoadCheck : String? = null

){
    // True only for the exact string "1". Null, "0", "true" or " 1" all give false. The value is
    // recomputed on each read, so it follows later writes to forbidPhoto.
    val isForbidPhotoEnable: Boolean get() = forbidPhoto == "1"
    // Uses the same "1"-only rule on isHandoverCode. A null code means false.
    val isHandoverEnable: Boolean get() = isHandoverCode == "1"
    // Unlike the two flags above, this one is a function, but it uses the same exact-"1" test.
    fun isRelatedOrderEnable(): Boolean = isRelatedOrder == "1"

}
